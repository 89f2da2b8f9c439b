/*
 * Builds the ModuleButtonDrawable for one function entry. It first loads the four image files
 * named by the entity through DLConfigFunctionImageUtil. It then fills any slot left null with
 * bundled resources. A known function id picks its own resource set. An unknown id falls back on
 * its advanceconfig text, and only the "web:" and "app:" markers are recognised. The result is
 * always returned, even when loading a default fails.
 */
package com.dorratra.androidoa.more.util;

import DlMb.Ui.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dorratra.androidoa.more.data.ModuleButtonDrawable;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionImageUtil;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;

public class ModuleButtonDrawableUtil
 {

	 
	 
	 /**
	  * Entity drawables take priority because the setters run before any setDefault call, and
	  * setDefault only fills null slots. For example, for id "zxjl" with only bgNormalFile
	  * resolving to a drawable, that background is kept and the other three slots get the
	  * function_im resources.
	  */
	 public static ModuleButtonDrawable createModuleButtonDrawable(Context context,DLFunctionInfoEntity functionInfoEntity)
	 {
		 // Each of the four files is resolved independently, so any mix of entity images and
		 // defaults can end up in the result.
		 Drawable normalIcon=DLConfigFunctionImageUtil.getDrawable(functionInfoEntity.getIconNormalFile());
		 Drawable selectedIcon=DLConfigFunctionImageUtil.getDrawable(functionInfoEntity.getIconSelectedFile());
		 Drawable normalBackground=DLConfigFunctionImageUtil.getDrawable(functionInfoEntity.getBgNormalFile());
		 Drawable selectedBackground=DLConfigFunctionImageUtil.getDrawable(functionInfoEntity.getBgSelectedFile());
		 
		 ModuleButtonDrawable moduleButtonDrawable=new ModuleButtonDrawable();
		 
		 moduleButtonDrawable.setNormalIcon(normalIcon);
		 moduleButtonDrawable.setSelectedIcon(selectedIcon);
		 moduleButtonDrawable.setNormalBackground(normalBackground);
		 moduleButtonDrawable.setSelectedBackground(selectedBackground);
		 

		 // Ids are matched with case-sensitive equals. A null functionid throws
		 // NullPointerException here, before the try block, so the exception reaches the caller.
		 String functionid=functionInfoEntity.getFunctionid();
		 
		 if (functionid.equals("nhyhxg"))
        {
	       Log.v("", "");
         }
		 // Errors while loading defaults, for example a null advanceconfig, are caught below, and
		 // the object is returned with whatever slots were filled by then.
		 try {
			 // 使用默认值
			 if (functionid.equals("xxjm"))
	           {
						 // 信息集
					        // 资源图标一
							moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_msg_icon_normal);
							// The selected icon uses the same normal icon resource, so on
							// selection only the background changes, from the _bg_normal resource
							// to the _bg_focused one. Every known-id branch below follows this
							// pattern.
							moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_msg_icon_normal);
							// 资源背景一
							moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_msg_bg_normal);
							moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_msg_bg_focused);
				   }else if (functionid.equals("zxjl"))
					{
						// 即时交流
						// 资源图标
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_im_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_im_icon_normal);
						// 资源背景
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_im_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_im_bg_focused);
					}else if (functionid.equals("swgl"))
					{
						// 收文管理
				        // 资源图标二
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_receivedofficial_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_receivedofficial_icon_normal);
						// 资源背景二
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_receivedofficial_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_receivedofficial_bg_focused);
					}else if (functionid.equals("fwgl"))
					{
						// 发文管理
						// 资源图标三
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_sendofficial_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_sendofficial_icon_normal);
						// 资源背景三
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_sendofficial_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_sendofficial_bg_focused);
					}else if (functionid.equals("lcyy"))
					{
						// 流程应用
				        // 资源图标四
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_flowapply_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_flowapply_icon_normal);
						// 资源背景四
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_flowapply_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_flowapply_bg_focused);
					}else if (functionid.equals("swlc"))
					{
						// 事务流程
						// 资源图标五
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_transaction_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_transaction_icon_normal);
						// 资源背景五
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_transaction_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_transaction_bg_focused);
					}else if (functionid.equals("txl"))
					{
						// 通讯录
						// 资源图标六
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_contacts_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_contacts_icon_normal);
						// 资源背景六
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_contacts_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_contacts_bg_focused);
					}else if (functionid.equals("sjdx"))
					{
						// 手机短信
						// 资源图标七
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_mobilesms_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_mobilesms_icon_normal);
						// 资源背景七
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_mobilesms_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_mobilesms_bg_focused);
					}else if (functionid.equals("ywxt"))
					{
						// Uses the same four-slot pattern as the branches above, with the
						// function_business resources.
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_business_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_business_icon_normal);
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_business_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_business_bg_focused);
					}else if (functionid.equals("grrc"))
					{
						// Uses the same pattern with the function_personalschedule resources.
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_personalschedule_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_personalschedule_icon_normal);
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_personalschedule_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_personalschedule_bg_focused);
					}else if (functionid.equals("gzgl"))
					{
						// Uses the same pattern with the function_worklog resources.
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_worklog_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_worklog_icon_normal);
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_worklog_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_worklog_bg_focused);
					}else if (functionid.equals("ggxx"))
					{
						// Uses the same pattern with the function_commoninfo resources.
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_commoninfo_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_commoninfo_icon_normal);
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_commoninfo_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_commoninfo_bg_focused);
					}
					else if (functionid.equals("more"))
					{
						// The "more" entry also gets its own bundled resources here.
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_more_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_more_icon_normal);
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_more_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_more_bg_focused);
					}
					else if (functionid.equals("dzyx"))
					{
						// Uses the same pattern with the function_mailbox resources.
						moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_mailbox_icon_normal);
						moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_mailbox_icon_normal);
						
						moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_mailbox_bg_normal);
						moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_mailbox_bg_focused);
					}
					else
					{
						// 不是默认
						
						
						String advanceconfig=functionInfoEntity.getAdvanceconfig();
						// Reached only when the id matched none of the branches above. The check
						// is a substring test, so a config containing both markers takes the
						// "web:" branch.
						if (advanceconfig.contains("web:"))
						{
							// 网页模块
							// 默认的资源 
							// 功能图标（默认）
							moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_webmodel_icon_normal);
							moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_webmodel_icon_normal);
							
							moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_webmodel_bg_normal);
							moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_webmodel_bg_focused);
							
						}else if (advanceconfig.contains("app:")) {
							
							// 原生模块
							// 默认的资源 
							// 功能图标（默认）
							moduleButtonDrawable.setDefaultNormalIcon(context, R.drawable.function_receivedofficial_icon_normal);
							// Native modules without their own images reuse the receivedofficial
							// icon but the sendofficial backgrounds. If neither marker appears, no
							// defaults are applied and any slot without an entity image stays
							// null.
							moduleButtonDrawable.setDefaultSelectedIcon(context, R.drawable.function_receivedofficial_icon_normal);
							
							moduleButtonDrawable.setDefaultNormalBackground(context,R.drawable.function_sendofficial_bg_normal);
							moduleButtonDrawable.setDefaultSelectedBackground(context, R.drawable.function_sendofficial_bg_focused);
							
						}
						
					}
		} catch (Exception e) {
			// The exception is only printed. The caller still gets the partially filled object.
			e.printStackTrace();
		}
		 
		return moduleButtonDrawable;  
	 }
	
 }
