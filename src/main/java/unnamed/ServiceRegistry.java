/*
 * Maps URL keys to Service objects on a first-registration-wins basis. register stores a service
 * only for an absent key and reports whether it did, and lookup returns the stored service or
 * null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry implements ServiceRegistryContract{

    public final Map<String, Service> services = new HashMap<>();

    @Override
    public boolean register(String url, Service service){
        boolean success = false;
        if (!this.services.containsKey(url)){
            this.services.put(url, service);
            success = true;
        }
        return success;
    }

    public Service lookup(String url){
        return this.services.get(url);
    }
}
