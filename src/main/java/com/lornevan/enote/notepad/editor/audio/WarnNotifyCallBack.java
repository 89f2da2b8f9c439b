package com.lornevan.enote.notepad.editor.audio;

/***
 * 录音警告反馈
 * @see RecordAudioContorller
 */
public interface WarnNotifyCallBack {


    /**
     * warnId:警告的id,具体警告内容从中再取
     * warnTips : 警告的提示的具体内容
     * */
    void warnNotify(AudioError.AudioWarn warnId, String warnTips);
}
