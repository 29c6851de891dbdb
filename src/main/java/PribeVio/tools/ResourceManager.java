/*
 * Empty class with only a no-argument constructor and no state.
 */
package PribeVio.tools;

public class ResourceManager {

    public ResourceManager() {
    }
}
