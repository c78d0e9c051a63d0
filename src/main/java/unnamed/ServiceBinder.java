/*
 * Binder that holds a ServiceProxy and exposes it through its public service field.
 */
package unnamed;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    public final ServiceProxy service;

    public ServiceBinder(ServiceProxy service) {
        this.service = service;
    }
}
