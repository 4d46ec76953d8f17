/*
 * Component whose width and height come straight from the constructor arguments.
 */
package unnamed;

public final class SizedItem extends Component {
    public SizedItem(final int w, final int h)
    {
        super();
        maxWidth = w;
        height = h;
    }

}
