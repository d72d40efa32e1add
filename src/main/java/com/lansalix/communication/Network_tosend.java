/*
 * Holds the upload queue as two parallel lists, where the dictation at an index goes to the server
 * at that same index. Add, Remove and RemoveAll always change both lists together to keep them
 * aligned.
 */
package com.lansalix.communication;

import com.lansalix.beans.Dictation;
import com.lansalix.beans.NetworkShareServer;

import java.util.ArrayList;

public class Network_tosend {
    public ArrayList<Dictation> dictations = new ArrayList<Dictation>();
    public ArrayList<NetworkShareServer> server = new ArrayList<NetworkShareServer>();

    public void Add(Dictation d, NetworkShareServer h) {
        dictations.add(d);
        server.add(h);
    }

    public void Remove(int index) {
        // Indexes at or past the end are ignored.
        if (index < dictations.size()) {
            dictations.remove(index);
            server.remove(index);
        }
    }

    public void RemoveAll() {
        while (dictations.size() > 0) {
            dictations.remove(0);
            server.remove(0);
        }
    }

    /**
     * Replaces this queue's contents with To's entries, in the same order.
     */
    public void copy(Network_tosend To){
        this.RemoveAll();
        int n_dic = To.dictations.size();
        for(int i=0;i<n_dic;i++){
            dictations.add(To.dictations.get(i));
        }
        for(int i=0;i<n_dic;i++){
            server.add(To.server.get(i));
        }
    }
}
