/*
 * Binder carrying a CommService reference, so a holder of the binder can reach the service object.
 */
package app.comm;

import android.os.Binder;

import pl.dordero.wacs.CommService;

public final class ServiceBinder extends Binder {
    public final CommService service;

    public ServiceBinder(final CommService service) {
        super();
        this.service = service;
    }
}
