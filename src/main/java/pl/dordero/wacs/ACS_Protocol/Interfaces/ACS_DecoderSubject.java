/*
 * Registers and unregisters observers and pushes a decoded frame to those registered.
 */
package pl.dordero.wacs.ACS_Protocol.Interfaces;

import pl.dordero.wacs.ACS_Protocol.ACS_Frame;

public interface ACS_DecoderSubject
{
    void register(ACS_DecoderObserver obj);
    void unregister(ACS_DecoderObserver obj);
    void notifyObservers(ACS_Frame payload);
}
