/*
 * Declares an empty public class with no fields or methods.
 */
package dalririx.tools;

public class ResourceManager {
}
