/*
 * Declares a class whose only member is an empty public no-argument constructor.
 */
package dalririx.tools;

public class RootChannels {
	public RootChannels() {
	}
}
