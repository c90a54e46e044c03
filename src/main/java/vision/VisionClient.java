/*
 * Holds a vision service proxy fixed at construction and hands it back unchanged.
 */
package vision;

public class VisionClient {

    private final VisionService service;

    public VisionClient(VisionService service) {
        this.service = service;
    }

    public VisionService getService() {
        return service;
    }
}
