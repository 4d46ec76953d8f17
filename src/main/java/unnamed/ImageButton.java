/*
 * Component showing an image: it takes its text, kind and image from the constructor, sets its
 * height to the image's height, and listens for ChoiceList.selectEvent; img must not be null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageButton extends Component {

    public Image image;
    public Image altImage;
    public String imageName;

    public ImageButton(final String name, final Image img, final int type, final String resourceName) throws IllegalArgumentException
    {
        super();
        setText(name);
        this.imageName = resourceName;
        this.kind = type;
        this.image = img;
        this.height = image.getHeight();
        addListener(ChoiceList.selectEvent);
    }
}
