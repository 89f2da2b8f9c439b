/*
 * Uploads a saved document after a save broadcast. It takes the saved file path from the intent
 * and the cached "JsonData" that describes the previewed document. It parses that JSON into
 * DlAction and, for "openDocFile", rewrites the URL and sends the file as a multipart upload.
 * Toasts report progress and the result.
 */
package com.dorratra.module.oa.base.wps.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.module.oa.base.wps.utils.DlAction;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.ImAttachHttpResult;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The extras bundle must be present. A missing "SavePath" gives null, which makes new File
		// throw inside the try below.
		String filePath = intent.getExtras().getString("SavePath");

		//接收到预览文档信息
		final String data = FwkCommUtil.cache.getAsString("JsonData");
		// Any exception from parsing or building the request ends the method with no toast and no
		// upload.
		try {
			DlAction dlAction = new Gson().fromJson(data,DlAction.class);

			// Only the "openDocFile" action uploads. Putting the constant first keeps a null
			// getDlAction() from throwing, but a null dlAction, from null cache data, still throws
			// and is caught.
			if ("openDocFile".equals(dlAction.getDlAction())) {
				// replace changes every occurrence, so "a?actionType=loadOffice&id=1" becomes
				// "a?actionType=saveFile&id=1". A URL without that text is sent unchanged.
				String url = dlAction.getUrl().replace("actionType=loadOffice", "actionType=saveFile");
				File file = new File(filePath);
				// 创建 RequestBody，用于封装构建RequestBody
				RequestBody mActionType = RequestBody.create(MediaType.parse("multipart/form-data"), "upload");

				RequestBody requestFile = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
				// The file goes in the form field "uploadfile" and keeps its own file name.
				MultipartBody.Part body = MultipartBody.Part.createFormData("uploadfile", file.getName(), requestFile);
                Toast.makeText(context, "保存正文，请稍后...", Toast.LENGTH_SHORT).show();
				Call<ImAttachHttpResult> call = HttpUtil.getRequestService(true).uploadFile(url, mActionType, body);

				// enqueue sends the request asynchronously, so onReceive returns before the result
				// arrives. The final context is captured for the callback toasts.
				call.enqueue(new Callback<ImAttachHttpResult>() {
					@Override
					public void onResponse(Call<ImAttachHttpResult> call, Response<ImAttachHttpResult> response) {
						// isSuccessful covers HTTP 2xx only; the ImAttachHttpResult body is never
						// examined.
						if (response.isSuccessful()) {
							Toast.makeText(context, "保存正文成功！", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, "保存正文失败！", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(Call<ImAttachHttpResult> call, Throwable t) {
						Toast.makeText(context, "保存正文失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
		}

	}

}
