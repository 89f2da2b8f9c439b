/*
 * Sorts chat messages by their message ids, read as decimal ints, in ascending order; a null or
 * non-numeric id makes the pair compare equal.
 */
package com.dorratra.androidfwk.utils.xmpp.utils.comparators;

import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;

import java.util.Comparator;

/**
 *	按照消息顺序排序的比较器
 */
public class DLIMMessageComparator implements Comparator<DLIMMessage> {
    @Override
    public int compare(DLIMMessage lhs, DLIMMessage rhs) {
        if(lhs.getMsgId()!=null && rhs.getMsgId()!=null){
            try {
                int myId = Integer.parseInt(lhs.getMsgId());
                int otherId = Integer.parseInt(rhs.getMsgId());
                if(myId < otherId)
                    return -1;
                if(otherId < myId){
                    return 1;
                }
            }catch (Exception ex){
            }
        }
        // Reached for equal ids, for a null id, or when parseInt throws, e.g. on "12a" or on a
        // value beyond the int range.
        return 0;
    }
}
