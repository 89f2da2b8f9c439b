package com.dorratra.module.oa.msg.util;

import com.dorratra.androidfwk.utils.xmpp.utils.DLDateUtil;
import com.dorratra.module.oa.base.utils.CommUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedules "should update" callbacks, throttled by the time since the last recorded run.
 */
public class MsgUpdateManager {

    private String firstTime = null;
    private String secondTime = null;

    private UpdateManager mUpdateManager;
    private OnEvent mOnEvent;

    public MsgUpdateManager(OnEvent mOnEvent) {
        this.mOnEvent = mOnEvent;
    }

    /**
     * time is minutes. The first call always schedules with firstDelaySec; later calls schedule,
     * with no delay, only if at least time minutes passed since firstTime, otherwise nothing is
     * scheduled.
     */
    public void isRefreshData(int time, int periodSec, int firstDelaySec, boolean isperiod) {
        if (mUpdateManager != null) {
            // Any previous timer is cancelled first so at most one schedule is active.
            mUpdateManager.cancel();
            mUpdateManager = null;
        }
        if (firstTime != null) {
            String dateString = CommUtil.getCurrentTimeFormatSecond();
            long mimute = DLDateUtil.getDifferMinutesBetweenTimes(firstTime, dateString);
            if (mimute >= time) {
                mUpdateManager = new UpdateManager(periodSec, 0, isperiod, new OnEventUpdate() {
                    @Override
                    public void OnUpdate() {
                        if (getOnEvent() != null) {
                            getOnEvent().OnShouldToUpdate();
                        }
                    }
                });
            }
        } else {
            firstTime = CommUtil.getCurrentTimeFormatSecond();
            mUpdateManager = new UpdateManager(periodSec, firstDelaySec, isperiod, new OnEventUpdate() {
                @Override
                public void OnUpdate() {
                    if (getOnEvent() != null) {
                        getOnEvent().OnShouldToUpdate();
                    }
                }
            });
        }
    }

    public OnEvent getOnEvent() {
        return mOnEvent;
    }

    public void setOnEvent(OnEvent mOnEvent) {
        this.mOnEvent = mOnEvent;
    }

    public UpdateManager getUpdateManager() {
        if (mUpdateManager == null) {
            // Fallback manager: one shot after 120 s with no callback, so it fires but does
            // nothing.
            mUpdateManager = new UpdateManager(120, 0, false, null);
        }
        return mUpdateManager;
    }

    public void setUpdateManager(UpdateManager mUpdateManager) {
        this.mUpdateManager = mUpdateManager;
    }

    public static interface OnEvent {
        public void OnShouldToUpdate();
    }

    public interface OnEventUpdate {
        public void OnUpdate();
    }

    public class UpdateManager {
        boolean isRepeat = false;
        Timer timer = new Timer();
        private OnEventUpdate mOnEventUpdate;

        public UpdateManager(int periodSec, int firstDelaySec, boolean isperiod, OnEventUpdate mOnEventUpdate) {
            this.isRepeat = isperiod;
            // Seconds are turned into milliseconds by int multiplication, which overflows beyond
            // about 24 days.
            if (isperiod) {
                timer.schedule(new UpdateTask(), firstDelaySec * 1000, periodSec * 1000);
            } else {
                timer.schedule(new UpdateTask(), firstDelaySec * 1000);
            }
            this.mOnEventUpdate = mOnEventUpdate;
        }

        public UpdateManager(int delaySec, OnEventUpdate mOnEventUpdate) {
            timer.schedule(new UpdateTask(), delaySec * 1000);
            this.mOnEventUpdate = mOnEventUpdate;
        }

        public void cancel() {
            if (timer != null) {
                timer.cancel();
            }
        }

        public boolean isRepeat() {
            return isRepeat;
        }

        public void setRepeat(boolean repeat) {
            this.isRepeat = repeat;
        }

        class UpdateTask extends TimerTask {
            public void run() {
                if (mOnEventUpdate != null) {
                    // Resets the throttle start. This uses the default format while isRefreshData
                    // uses the seconds format, so DLDateUtil must parse both.
                    firstTime = CommUtil.getCurrentTimeDefaultFormat();
                    mOnEventUpdate.OnUpdate();
                }
                // One-shot managers cancel their own timer thread after the first run.
                if (!isRepeat) {
                    timer.cancel();
                }
            }
        }
    }

}
