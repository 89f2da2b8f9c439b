/*
 * Turns the server's function list into local state and routes functions to their screens.
 * getConfigData requests the list and derives four image URLs per function from its id. It then
 * compares each function against a per-system local database keyed by function id. New functions
 * get their images downloaded and are saved, newer versions replace the row and refresh the
 * images, and the rest stay as they are, with progress reported through CallBackConfigData.
 * getConfigFunctionDBUtilsInstance opens that database, which hasIM also reads, and
 * getFunctionEvent routes an entity by its fixed id or by the web:/app: markers in its advanced
 * config string.
 */
package com.dorratra.module.oa.base.utils.config.function;

import android.content.Context;

import com.dorratra.androidfwk.db.DbUtils;
import com.dorratra.androidfwk.exception.DbException;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;
import com.dorratra.module.oa.http.beens.DLFunctionInfoHttpResult;
import com.dorratra.module.oa.http.service.RequestService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：应用功能解析工具
 * */
public class DLConfigFunctionUtil {
	
	/**
	 * Both fields are set only by the constructor and used only by getConfigData; the static
	 * helpers need no instance.
	 */
	private Context mContext;
	RequestService service;
	
	/**
	 * 功能：从数据源解析出功能ID
	 * @param entity:功能对象
	 * */
	public static String getFunctionIDFromEntity(DLFunctionInfoEntity entity){
		try {
			// Returns null instead of throwing when entity is null.
			return entity.getFunctionid();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 功能：从数据源解析出间接访问的功能参数
	 * @param entity：功能对象
	 * @return 返回信息包括：String[0]=包名，String[1]=类名，String[3]="parameter:功能参数，请以|分割"
	 * */
	public static final String KEY_IDENTIFY_APP_PARAMETERS = "parameter:";
	/**
	 * Requires app: somewhere in the string, then splits on the literal bar (escaped because split
	 * takes a regex) without stripping any prefix. Example: app:com.a.b|MainActivity|parameter:x|y
	 * gives four parts: app:com.a.b, MainActivity, parameter:x and y. Returns null when the marker
	 * is absent or on any exception.
	 */
	public static String[] getFunctionAdvanceParametersFromEntity(DLFunctionInfoEntity entity){
		String[] result = null;
		try {
			if(entity.getAdvanceconfig()!=null && entity.getAdvanceconfig().contains(KEY_IDENTIFY_APP_MODULE)){
				// 按|分割得到包名、类名还有参数
				result = entity.getAdvanceconfig().split("\\|");
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 功能：从数据源解析出WEB功能的URL
	 * @param entity：功能实体
	 * @return 返回WEB地址
	 * */
	public static final String KEY_IDENTIFY_WEB_MODULE = "web:";
	public static String getFunctionURLFromEntity(DLFunctionInfoEntity entity){
		String result = null;
		try {
			if(entity.getAdvanceconfig()!=null && entity.getAdvanceconfig().contains(KEY_IDENTIFY_WEB_MODULE)){
				// 按|分割，取最后一个带web:前缀的部分
				String[] temp_array = entity.getAdvanceconfig().split("\\|");
				// Keeps the last part that contains web: and drops its first four characters.
				// Example: app:x|web:page/list gives page/list.
				for(int i=0;i<temp_array.length;i++){
					if(temp_array[i].contains(KEY_IDENTIFY_WEB_MODULE)){
						result = temp_array[i].substring(KEY_IDENTIFY_WEB_MODULE.length());
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * APP功能模块的标识前缀
	 * */
	public static final String KEY_IDENTIFY_APP_MODULE = "app:";
	
	/**
	 * 功能：获取功能列表的事件响应
	 * @param event:功能解析事件响应结果
	 * @param list:功能实体列表
	 * */
	public static void getFunctionEvent(CallBackFunctionEvent event,List<DLFunctionInfoEntity> list){
		// The early return on a null event means the per-entity version is never reached with a
		// null listener from this path.
		if(event == null){return;}
		for(int i=0;i<list.size();i++){
			getFunctionEvent(event, list.get(i));
		}
	}
	
	/**
	 * 功能：获取功能事件
	 * @param event:功能事件回调函数
	 * @param entity:功能实体
	 * */
	public static void getFunctionEvent(CallBackFunctionEvent event,DLFunctionInfoEntity entity){
		// 自定义模块响应事件
		if(entity.getFunctionid().equals("xxjm")){
			// Fixed ids are checked before advanceconfig, so a known id is dispatched even if it
			// also has a "web:" or "app:" config; unmatched entities with neither prefix get no
			// callback, including those with a null advanceconfig.
			event.OnMainMessage(entity);
		}
		else if(entity.getFunctionid().equals("zxjl")){
			event.OnOnlineCommunication(entity);
		}
		else if(entity.getFunctionid().equals("swgl")){
			event.OnOfficialReceived(entity);
		}
		else if(entity.getFunctionid().equals("fwgl")){
			event.OnOfficialSend(entity);
		}
		else if(entity.getFunctionid().equals("lcyy")){
			event.OnProcessApply(entity);
		}
		else if(entity.getFunctionid().equals("swlc")){
			event.OnBusinessProcess(entity);
		}
		else if(entity.getFunctionid().equals("txl")){
			event.OnContacts(entity);
		}
		else if(entity.getFunctionid().equals("sjdx")){
			event.OnMobileSMS(entity);
		}
		else if(entity.getFunctionid().equals("ywxt")){
			event.OnBusinessSystem(entity);
		}
		else if(entity.getFunctionid().equals("grrc")){
			event.OnPersonalDaily(entity);
		}
		else if(entity.getFunctionid().equals("gzgl")){
			event.OnWorkManagement(entity);
		}
		else if(entity.getFunctionid().equals("ggxx")){
			event.OnNoticeInfo(entity);
		}
		else if(entity.getFunctionid().equals("gwgl")){
			event.OnOfficialManagement(entity);
		}
		else if(entity.getFunctionid().equals("dzyx")){
			event.onMailBox(entity);
		}
		else if(entity.getAdvanceconfig()!=null && entity.getAdvanceconfig().contains(KEY_IDENTIFY_WEB_MODULE)){
			event.onWebContentModel(entity);
		}
		else if(entity.getAdvanceconfig()!=null && entity.getAdvanceconfig().contains(KEY_IDENTIFY_APP_MODULE)){
			event.onAppContentModel(entity);
		}
	}

	public DLConfigFunctionUtil(Context context) {
		mContext = context;
		service = HttpUtil.getRequestService(true);
	}

	/**
	 * 获取当前是否具有IM功能
	 * @param context:上下文环境
	 *
	 * @return true-具备，false-无
	 * */
	public static boolean hasIM(Context context) {
		// A null path and system number make the helper fall back to the cached system number, so
		// this reads the database of whichever system was last cached.
		DbUtils db = getConfigFunctionDBUtilsInstance(context, null, null);
		String[] imModules=new String[]{"xxjm","zxjl"};//消息界面与在线交流
		for (String imModule:imModules) {
			// Rows are looked up by function id, the same key getConfigData uses when storing; one
			// IM module present with enabled equal to 1 is enough.
			DLFunctionInfoEntity module = db.findById(DLFunctionInfoEntity.class, imModule);
			if(module != null && module.getEnabled()==1){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 功能：获取配置文件信息
	 * @param systemNo：配置文件ID
	 * @param configData：回调函数
	 * */
	public void getConfigData(final String systemNo,final CallBackConfigData configData) {
		// The requested function type comes from a string resource, so it is fixed per build
		// rather than passed in.
		String functionType = mContext.getResources().getString(R.string.config_functiontype);
		// The request runs asynchronously: getConfigData returns at once, and all database work
		// and image downloads below happen inside the Retrofit callback.
		service.configGetFunctionList(functionType).enqueue(new Callback<DLFunctionInfoHttpResult>() {
			@Override
			public void onResponse(Call<DLFunctionInfoHttpResult> call, Response<DLFunctionInfoHttpResult> response) {
				if(response.isSuccessful()){
					DLFunctionInfoHttpResult result = response.body();
					if(result.isSuccess()) {
						// 设置图片地址
						for (int i = 0; i < result.getDataList().size(); i++) {
							DLFunctionInfoEntity fun = result.getDataList().get(i);
							// Image URLs are built from getId, while the database row and the
							// image folder are keyed by getFunctionid.
							fun.setIconNormalURL(ServerUrl.ConfigFunctions.getFunctionImage(fun.getId(), "iconNormal"));
							fun.setIconSelectedURL(ServerUrl.ConfigFunctions.getFunctionImage(fun.getId(), "iconSelected"));
							fun.setBgSelectedURL(ServerUrl.ConfigFunctions.getFunctionImage(fun.getId(), "bgSelected"));
							fun.setBgNormalURL(ServerUrl.ConfigFunctions.getFunctionImage(fun.getId(), "bgNormal"));
						}
						try {
							DbUtils db = DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(mContext, null, systemNo);
							for (int i = 0; i < result.getDataList().size(); i++) {
								DLFunctionInfoEntity fun = result.getDataList().get(i);
								// 尝试保存或者更新
								DLFunctionInfoEntity temp = db.findById(DLFunctionInfoEntity.class, fun.getFunctionid());
								if (temp == null) {// 需要下载图片
									// 开始下载数据
									try {
										DLConfigFunctionImageUtil.updateFunctionImages(fun, mContext);
										db.save(fun);
									} catch (Exception e) {
										if (configData != null) {
											configData.OnFunctionImageDownloaded(fun, false);
										}
										continue;
									}
									if (configData != null) {
										// Reached only when the download and save succeed.
										configData.OnFunctionImageDownloaded(fun, true);
									}
								} else {
									// Example: stored ver 3 and server ver 4 replaces the row and
									// refreshes the images, while server ver 3 or lower keeps the
									// stored row and reports it as current.
									if (fun.getVer() > temp.getVer()) {
										db.saveOrUpdate(fun);
										// 更新图片
										try {
											// The old folder is emptied before downloading again
											// so no stale image survives; both calls use the
											// stored entity temp, whose function id, and so its
											// folder, matches the new row.
											DLConfigFunctionImageUtil.deleteAllImagesByEntity(temp, mContext);// 先删除原来的图片
											DLConfigFunctionImageUtil.updateFunctionImages(temp, mContext);// 再更新原来的图片
										} catch (Exception e) {
											if (configData != null) {
												configData.OnFunctionImageDownloaded(temp, false);
											}
											continue;
										}
										if (configData != null) {
											configData.OnFunctionImageDownloaded(temp, true);
										}
									} else {// 已是最新版本
										if (configData != null) {
											configData.OnFunctionImageLastedInServer(temp);
										}
									}

								}
							}
							// Reached after the whole list is processed; a database error mid-loop
							// jumps to OnFailUpdated instead, possibly after some per-entity
							// callbacks have already fired.
							if (configData != null) {
								configData.OnFinishUpdated();
							}
						} catch (Exception e) {
							if (configData != null) {
								configData.OnFailUpdated();
							}
						}
					} else { // 数据下载失败
						if (configData != null) {
							configData.OnFailUpdated();
						}
					}
				}
				else {
					if (configData != null) {
						configData.OnFailUpdated();
					}
				}
			}

			@Override
			public void onFailure(Call<DLFunctionInfoHttpResult> call, Throwable t) {
				if (configData != null) {
					configData.OnFailUpdated();
				}
			}
		});
	}
	
	/**
	 * 功能：创建或打开一个功能配置文件
	 * @throws DbException 
	 * **/
	public static DbUtils getConfigFunctionDBUtilsInstance(Context context,String path,String systemNo) throws DbException {
		if(systemNo == null){
			// Without a system number, the one cached under key_local_cache_systemNo is used, and
			// it then names both the folder and the database file.
			systemNo = FwkCommUtil.cache.getAsString("key_local_cache_systemNo");
		}
		try{
			// path是进行本地存储的地方
			if(path == null){
				// Example: system number 01 gives <filesDir>/config_function/01/ holding
				// dl_config_function01.db.
				path = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/config_function"+"/"+systemNo+"/";
			}
			// 获取版本号
			String ver = DLSystemInfoUtil.getVersionName(context);
			// The schema version is the last dot-separated part of the app version name, so
			// 2.1.215 gives 215; if parsing fails it stays 212.
			int version = 212;
			try {
				String temp_array[] = ver.split("\\.");
				version = Integer.parseInt(temp_array[temp_array.length-1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DbUtils db = DbUtils.create(context, path, "dl_config_function" + systemNo + ".db",version,new DbUtils.DbUpgradeListener() {
				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					// An upgrade drops the function table instead of migrating it, so the stored
					// rows and their versions are discarded.
					db.dropTable(DLFunctionInfoEntity.class);
				}
			});
			// Transactions and debug output are switched on for every handle this returns.
			db.configAllowTransaction(true);// 允许事务
			db.configDebug(true);
			return db;
		}
		catch(DbException e){
			throw e;
		}
	}
	
	/**
	 * 描述：主要事件回调函数，每一个方法对应一个响应事件
	 * */
	public interface CallBackFunctionEvent {
		/**
		 * getFunctionEvent calls at most one of these per entity, chosen by fixed function id
		 * first and then by the web: or app: marker.
		 */
		void OnMainMessage(DLFunctionInfoEntity funcation);
		void OnOnlineCommunication(DLFunctionInfoEntity funcation);
		void OnOfficialReceived(DLFunctionInfoEntity funcation);
		void OnOfficialSend(DLFunctionInfoEntity funcation);
		void OnProcessApply(DLFunctionInfoEntity funcation);
		void OnBusinessProcess(DLFunctionInfoEntity funcation);
		void OnContacts(DLFunctionInfoEntity funcation);
		void OnMobileSMS(DLFunctionInfoEntity funcation);
		void OnBusinessSystem(DLFunctionInfoEntity funcation);
		void OnPersonalDaily(DLFunctionInfoEntity funcation);
		void OnWorkManagement(DLFunctionInfoEntity funcation);
		void OnNoticeInfo(DLFunctionInfoEntity funcation);
		void OnOfficialManagement(DLFunctionInfoEntity funcation);
		void onWebContentModel(DLFunctionInfoEntity funcation);
		void onAppContentModel(DLFunctionInfoEntity funcation);
		void onMailBox(DLFunctionInfoEntity funcation);
	}

	/**
	 * Progress listener for getConfigData. OnFunctionImageDownloaded and
	 * OnFunctionImageLastedInServer fire per entity during the loop, and OnFinishUpdated fires
	 * after it. OnFailUpdated covers a failed request, a non-successful response or result, and
	 * database errors.
	 */
	public interface CallBackConfigData{
		/**
		 * 功能：在获取配置成功之后进行
		 * */
		void OnSuccess(DLFunctionInfoHttpResult result);
		
		/**
		 * 功能：在对比完成之后，图片下载完成之后回调
		 * */
		void OnFinishUpdated();
		
		/**
		 * 功能：在下载图片之后进行（每更新一个图片都进行一次）
		 * @param entity:更新的功能对象
		 * @param result: 表示图片的结果
		 * */
		void OnFunctionImageDownloaded(DLFunctionInfoEntity entity,boolean result);
		
		/**
		 * 功能：不需要跟新直接返回原结果
		 * */
		void OnFunctionImageLastedInServer(DLFunctionInfoEntity entity);
		
		/**
		 * 功能：更新失败
		 * */
		void OnFailUpdated();
	}
}
