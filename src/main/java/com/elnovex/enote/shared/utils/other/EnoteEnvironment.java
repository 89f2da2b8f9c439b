/*
 * Reports whether MyDoc storage and the SD card are present and have a minimum of free space.
 * MyDoc is checked first and SD only if MyDoc is Ok, so the first problem found is returned. A
 * minimum of zero or less falls back to 20 MB; check(0, 5 MB) therefore requires 20 MB on MyDoc
 * and 5 MB on SD.
 */
package com.elnovex.enote.shared.utils.other;

import com.elnovex.enote.shared.utils.storage.Storage;

/**
 * <pre>
 * 环境评估器
 * <b>注意:</b><br />
 * <i>1.MyDocAvailableSpace < 20M 或 SdcardAvailableSpace < 20M 时返回空间不足状态</i>
 * </pre>
 */
public class EnoteEnvironment {
    public static final long LOW_SPACE = 20 * 1024 * 1024L;
    private static final long _20_MB = LOW_SPACE;

    public static enum State{
        Ok,

        MyDocLowSpace,
        MyDocNotAvailable,

        SdcardLowSpace,
        SdcardNotAvailable
    }

    public static State check(){
        return check(LOW_SPACE, LOW_SPACE);
    }

    public static State check(long myDocMinSpace, long sdcardMinSpace){
        State state = checkMyDoc(myDocMinSpace);
        if(state == State.Ok){
            state = checkSdCard(sdcardMinSpace);
        }
        return state;
    }

    public static State checkMyDoc(){
        return checkMyDoc(_20_MB);
    }

    public static State checkMyDoc(long myDocMinSpace){
        if(myDocMinSpace <= 0){
            myDocMinSpace = _20_MB;
        }
        // Availability is tested before space, so an unavailable store reports NotAvailable rather
        // than LowSpace.
        if( !Storage.isMyDocAvailable() ){
            return State.MyDocNotAvailable;
        }

        if( Storage.myDocAvailableSpace() < myDocMinSpace ){
            return State.MyDocLowSpace;
        }

        return State.Ok;
    }

    public static State checkSdCard(){
        return checkSdCard(_20_MB);
    }

    public static State checkSdCard(long sdcardMinSpace){
        if(sdcardMinSpace <= 0){
            sdcardMinSpace = _20_MB;
        }
        if( !Storage.isSdcardAvailable() ){
            return State.SdcardNotAvailable;
        }

        if( Storage.sdcardAvailableSpace() < sdcardMinSpace ){
            return State.SdcardLowSpace;
        }

        return State.Ok;
    }

}
