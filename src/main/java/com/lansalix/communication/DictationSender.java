/*
 * Declares what every dictation sender provides: sending one or more dictations, cancelling,
 * reading and replacing a numeric send ID, and stopping a transfer. Each transport (network share,
 * HTTP with mobile server and hub, and the SL variant) also gets a method that queues dictations
 * and one that removes a dictation and returns a holder object.
 */
package com.lansalix.communication;

import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.exceptions.SendError;

public interface DictationSender {

    public abstract void send(Dictation... items) throws SendError;

    public abstract void cancel() throws SendError;

    public abstract int getSendID();

    public abstract void updateSendID(int id);

    public abstract void breaktransfer();

    void Network_insertFiles(Dictation[] dictations, NetworkShareServer NetworkShareServer);
    void HTTP_insrteSendFiles(Dictation[] dictations, MobileServer mobileServer, DictationHub hub);
    void SL_inserteSendFiles(Dictation[] dictations, boolean bAudEnable, boolean bTexEnable);

    Network_tosend Network_delSendfiles(Dictation dictation);
    HTTP_tosend HTTP_delSendfiles(Dictation dictation);
    Speechlive_tosend SL_delSendfiles(Dictation dictation);

}
