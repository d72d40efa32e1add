/*
 * Holds a queue for HTTP sending as three parallel lists, where index i of dictations,
 * mobileServerList and HubList together describe one entry. Every method adds, removes or copies
 * at the same index in all three lists, so they keep the same length.
 */
package com.lansalix.communication;

import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.MobileServer;

import java.util.ArrayList;

public class HTTP_tosend {
    public ArrayList<Dictation> dictations = new ArrayList<>();
    public ArrayList<MobileServer> mobileServerList = new ArrayList<>();
    public ArrayList<DictationHub> HubList = new ArrayList<>();

    public void Add (Dictation audiofile, MobileServer mobileServer, DictationHub hub){
        dictations.add(audiofile);
        mobileServerList.add(mobileServer);
        HubList.add(hub);
    }
    /**
     * An index at or past the end is ignored, but a negative index makes the first remove throw.
     */
    public  void Remove (int number) {
        if(number < dictations.size()) {
            dictations.remove(number);
            mobileServerList.remove(number);
            HubList.remove(number);
        }
    }
    public void RemoveAll() {
        while (dictations.size()>0) {
            dictations.remove(0);
            mobileServerList.remove(0);
            HubList.remove(0);
        }
    }

    /**
     * Clears this queue, then appends the same element objects from Item in order. Calling
     * a.copy(a) leaves a empty, because RemoveAll runs before count is read.
     */
    public void copy(HTTP_tosend Item){
        this.RemoveAll();
        int count = Item.dictations.size();
        for (int i=0; i<count; i++) dictations.add(Item.dictations.get(i));
        for (int i=0; i<count; i++) mobileServerList.add(Item.mobileServerList.get(i));
        for (int i=0; i<count; i++) HubList.add(Item.HubList.get(i));}
}
