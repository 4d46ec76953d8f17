/*
 * Class initialization constructs four Bootstrap instances and keeps no reference to any of them.
 */
package unnamed;

public final class Bootstrap {

	static {
		new Bootstrap();
		new Bootstrap();
		new Bootstrap();
		new Bootstrap();
	}

}
