package unnamed;

import javax.microedition.lcdui.Image;

/** ListNode --------------------------------------------------------
 * Represents a list of sub-settings for a particular variable.
 * Some sub-settings each have an associated image.
 * 
 * Typically you drill down through several levels of ListNode.
 */

public final class ListNode {
	/* Note: currentPath tracks which item is selected and therefore
	 * dictates what part of the avatar is being altered. It is set in
	 * selectPath() and, on the third level, from the avatar's path in
	 * the constructor.
	 */
	// current location of selected item.
	public static String currentPath = null;
	// item path split into constituent pieces. Each section maps to a level.
	public static String[] pathSegments = null;
	// is the selected part a pack part?
	private static boolean packFlag = false;

	// friendly name for this menu.
	public String title = "";
	// list of items in this menu.
	public ImageAsset[] items;
	// parent app.
	public GameCore app;
	// location of this menu ( parent path plus a current value )
	public String path = null;
	// depth of this list within the path.
	public int level = 1;
	// used when making a screen of asset info.
	public ChoiceList screen;

	/** ListNode -------------------------------------------------------
	 * constructor for ListNode that loads the items below the item of
	 * the parent list labelled szTitle.
	 */
	public ListNode(GameCore app, String szTitle, ListNode parent, RangeSetting settings) {
		// Reads the parent's screen, so the parent must already have run buildScreen.
		this.title = parent.screen.title;
		this.app = app;

		// Gives "" when no parent item carries this label, and the path then ends in a bare "/".
		String szItem= findItemValue(szTitle, parent.items, parent.level);

		this.level = parent.level + 1;

		// the third level decides between pack mode and the avatar's path.
		if (this.level == 3) {
			// szItem is never null here, since findItemValue falls back to "".
			if (szItem.equals("Pack"))
				packFlag = true;
			else {
				packFlag = false;
				// If the avatar has no part for this item, currentPath becomes null but
				// pathSegments keeps its earlier value.
				currentPath = app.avatar.getPart(szItem);
				if(currentPath != null)
					pathSegments = StringUtil.splitString(currentPath, "/");
			}
		}

		// build path
		this.path = parent.path + "/" + szItem ;

		// load our list of items for this path.
		this.items = app.settings.loadItems(this.path, settings);

		// Must come after the pathSegments update above, because buildScreen picks the preselected
		// row from pathSegments[level].
		buildScreen(szTitle);
	}



	/** ListNode -------------------------------------------------------
	 * constructor for ListNode that builds its items from the given
	 * primary and secondary paths.
	 */
	public ListNode(GameCore app, String szTitle, String[] primaryNames, String[] secondaryNames) {
		// duplicate minimum information of higher levels.
		this.app = app;
		// This list has no title and stays at the default level of 1.
		this.title = null;

		// we know that we're going to be dealing with components.
		this.path = "Cl";

		// create and init an asset for each name pair.
		ImageAsset[] newItems = new ImageAsset[primaryNames.length];
		
		// secondaryNames must be at least as long as primaryNames. Each asset gets its own
		// IndexTriple.
		for (int iter = 0; iter < newItems.length; iter++) {
			newItems[iter] = new ImageAsset();
			newItems[iter].setPrimaryPath(primaryNames[iter]);
			newItems[iter].setSecondaryPath(secondaryNames[iter]);
			IndexTriple settings = new IndexTriple();
			newItems[iter].addListener(settings);
		}
		this.items = newItems;
		buildScreen(szTitle);
	}

	/** isVisibleAt --------------------------------------------------- */
	public final boolean isVisibleAt(int iPos) {
		boolean bVisible = true;
		// An index past the end counts as visible. A negative index throws.
		if (iPos < this.items.length) {
		    int nSegs = this.items[iPos].getPrimarySegmentCount() - 1;
			// Hidden when the item's path runs deeper than this level. For example, 4 segments at
			// level 2 gives 3 > 2, so the row is a grouping.
			if (nSegs > this.level)
				bVisible = false;
		}
		return bVisible;
	}

	/** getItemName --------------------------------------------------- */
	public final String getItemName(int iPos) {
		String stripList = null;
		if (iPos < this.items.length) {
			stripList = this.items[iPos].getPrimaryPath();
		}
		return stripList;
	}

	/** getListItem ---------------------------------------------------
	 * returns the asset at the given position, or null. */
	public final ImageAsset getListItem(int iPos) {
		ImageAsset item = null;
		if (iPos < this.items.length) {
			// This only filters out null entries, since items is already typed ImageAsset.
			if (this.items[iPos] instanceof ImageAsset)
				item = (ImageAsset) this.items[iPos];
		}
		return item;
	}

	/** getItemLabel -------------------------------------------------- */
	public final String getItemLabel(int iPos) {
		String stripList = null;
		if (iPos < this.items.length) {
			stripList = this.items[iPos].getPrimarySegment(this.level);
		}
		return stripList;
	}

	/** selectPath ----------------------------------------------------
	 * Gets the primaryPath for the ImageAsset at the given position in the
	 * list and makes it the current path. */
	public final String selectPath(int iPos) {
		String primaryPath = null;
		if (iPos < this.items.length) {
			primaryPath = this.items[iPos].getPrimaryPath();
			// currentPath is static, so this selection is shared by every ListNode.
			currentPath = primaryPath;
			if(currentPath != null)
				pathSegments = StringUtil.splitString(currentPath, "/");
		}
		return primaryPath;
	}

	/** setPathAt ----------------------------------------------------- */
	public final void setPathAt(int iPos) {
		if (iPos < this.items.length) {
			// sets the path from the item's first segment.
			this.path = this.items[iPos].getPrimarySegment(0);
		}
	}

	/** isPackMode ---------------------------------------------------- */
	public static boolean isPackMode() {
		return packFlag;
	}

	/** buildScreen ---------------------------------------------------
	 * Now build a selection screen around this info. szTitle is the
	 * szTitle of the parent choice.
	 */
	public final void buildScreen(String szTitle) {		
		int selectedIndex = 0;
		String s;
		Image[] choiceImages = null;
		
		// items must not be empty, because the row at selectedIndex is read below even when
		// nothing matched.
		int[] colour = new int[this.items.length];
		String[] stripList = new String[this.items.length];
		choiceImages = new Image[this.items.length];
		
		for (int iter = 0; iter < this.items.length; iter++) {
			
			if (pathSegments != null && this.level < pathSegments.length && pathSegments[this.level] != null &&
					pathSegments[this.level].equals(this.items[iter].getPrimarySegment(this.level))) {
				// There is no break, so the last matching item wins. With no match, row 0 stays
				// selected.
				selectedIndex = iter;
			}
			colour[iter] = NamedColor.BLACK.colorRgb;
			
			s = "";
			
			if (isVisibleAt(iter) == true) {
				/* here we look for particular flags set on the asset and
				 * mark the entry with a colour and image for them.
				 */
				if (this.items[iter].hasFlag(512))
				{
					// Flag 512 takes precedence over flag 256 and over the count.
					colour[iter] = NamedColor.RED.colorRgb;
					choiceImages[iter] = GameCore.questionRedImage;
				}
				else {
					if (this.items[iter].hasFlag(256))
						choiceImages[iter] = GameCore.newGreenImage;
					else if (this.items[iter].hasFlag(4096) == false)
					{
						// A count shows only on the item's last level and only when flag 4096 is
						// clear.
						int price;
						// get the count for the asset and show it before the name.
						if ((price = findItemCount(this.items[iter], this.level)) > 0)
						{
							s = String.valueOf(price) + " ";
							colour[iter] = NamedColor.BLUE.colorRgb;
							choiceImages[iter] = GameCore.coinImage;
						}
					}
				}
			}
			/* these items are a grouping of items, pick a selector icon
			 * by how many levels lie below this one.
			 */
			else {
				// For example, 5 segments at level 2 gives index 1. An index outside
				// triangleImages leaves the row without an image.
				int iPackItemIndex = this.items[iter].getPrimarySegmentCount() - this.level - 2;
				if (iPackItemIndex < GameCore.triangleImages.length &&
						iPackItemIndex > -1)
					choiceImages[iter] = GameCore.triangleImages[iPackItemIndex];
			}

			// Reg items are always shown in red.
			if(( this.items[ iter ].getPrimaryPath().equals("Cl/B/Reg")) || 
			   (this.items[ iter ].getPrimaryPath().equals("Cl/G/Reg")))
                colour[iter] = NamedColor.RED.colorRgb;			
			
            // append the name of this item.
            s += this.items[iter].getSecondarySegment(this.level);
			// finally set it up.
			stripList[iter] = s;
		}

		// Building the screen also applies the preselected item to the avatar, so constructing a
		// ListNode changes the avatar.
		s = this.path + "/" + this.items[selectedIndex].getPrimarySegment(this.level);
		// set the selected item as the current avatar.
		this.app.avatar.applyItem(s);

		this.screen = new ChoiceList(szTitle, 3, stripList, choiceImages, colour);
		this.screen.setBackground(GameCore.whiteCorners, 0x2d516e, 0xc7e1e8, 0xffffff);
		this.screen.flags = 2;
		this.screen.addCommand(CommandSet.cmdSelect);
		this.screen.setSelected(selectedIndex, true);
	}

	/** findItemValue ------------------------------------------------- */
	private static String findItemValue(String szTitle, ImageAsset assets[], int level) {
		String szValue = "";
		for (int iter = 0; iter < assets.length; iter++) {
			// The first match wins.
			if (assets[iter].getSecondarySegment(level).equals(szTitle)) {
				szValue = assets[iter].getPrimarySegment(level);
				break;
			}
		}
		return szValue;
	}

	/** findItemCount -------------------------------------------------
	 * returns the asset's count on its last level, or -1.
	 */
	private static int findItemCount(ImageAsset asset, int level) {
		int iCount = -1;
		
		// Only an item's last level carries a count. The price must be an IndexTriple or the cast
		// throws.
		if (level == asset.getPrimarySegmentCount() - 1) {
			IndexTriple triple;
			// A count of zero or below is reported as -1.
			if (((triple = (IndexTriple) asset.getPrice()).firstIndex > 0))
				iCount = triple.firstIndex ; 
		}
		return iCount;
	}
	
}
