/*
 * Immutable pair of a resource locator and a compressed flag. WebRequester.request reads the flag
 * to choose between a byte response and a String response.
 */
package cmrs.request;

public class WebTransferMode {
    
    private final String resourceLocator;
    private final boolean compressed;

    public WebTransferMode(final String resourceLocator, final boolean compressed) {
        this.resourceLocator = resourceLocator;
        this.compressed = compressed;
    }

    public String getResourceLocator() {
        return resourceLocator;
    }

    public boolean isCompressed() {
        return compressed;
    }
    
}
