/*
 * Checks in the background that every selected page can be opened with the password the app
 * currently holds. It returns false at the first page that fails or on cancellation, and true
 * otherwise, including for an empty selection.
 */
package com.lornevan.enote.notepad.browser.task;

import android.content.Context;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.data.SafePageLoader;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.io.File;

public class CheckPasswordTask extends BatchTask {

    public CheckPasswordTask(Context context, TaskManager taskManager, TaskParam taskParam) {
        super(context, taskManager, taskParam);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return checkPasswordIsUnified();
    }

    //判断所有被选中的页密码是否统一
    private boolean checkPasswordIsUnified() {
        String passwordInApp = GDef.getPassword();
        int current = 0;
        for (int index : taskParam.selectedNumbers) {
            if (isCancelled()){
                return false;
            }
            PageInfo pageInfo = SafePageLoader.loadPageData(context, index);
            File pageFile = new File(pageInfo.getPagePath());
            // A page fails when the app has no password but the page is encrypted, or when the app
            // has a password the page does not validate against. Since && binds tighter than ||,
            // the two cases stay separate.
            if (StringUtils.isEmpty(passwordInApp) && EncryptHelper.isEncrypted(pageFile)
                    || !StringUtils.isEmpty(passwordInApp) && !EncryptHelper.validate(pageFile, passwordInApp)) {
                return false;
            }

            // The post-increment reports 0 for the first checked page, so three pages publish 0, 1
            // and 2.
            updateProgressBar(current++);
        }

        return true;
    }
}
