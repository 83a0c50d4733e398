/*
 * Bus event carrying the search source RouteServiceManager just installed.
 */
package unnamed;

public class RouteServiceChangedEvent {

    private final SearchSource service;

    public RouteServiceChangedEvent(SearchSource service) {
        this.service = service;
    }
}
