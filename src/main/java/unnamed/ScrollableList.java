package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
* {@code ScrollableList} takes list of ListItems and performs paging,
* painting and arrow-key handling. Allows to define optional handling
* for digit, star and pound keys for typing-ahead into the list.
* To interact with user first (normally) {@code getPreferredWidth()} and
* {@code getPreferredHeight()} are called.
* With actual bounds known (perhaps different from returned by these methods) 
* {@code setSize()} is called.
* To know the list coordinates {@code setAnchor} must be called,
* then {@code paint} and {@code handleKey} are queried
* for painting and handling user input respectively.
 */
public final class ScrollableList {
	
	private final Vector/*ListItem*/ items = new Vector(); //entries to list

	/** Defines element factory for typical operations. */
	public static ElementFactory factory = new WebImage();

	/** ItemListener is called when an item is activated. */
	public ItemListener listener;

	/** Defines width parameter */
	private int width;
	/** Defines height parameter */
	private int height;
	
	/** List left */
	public int x;
	/** List top */	
    public int y;
    
    
	/** Defines width parameter */
	private int contentWidth;
	/** Defines height parameter */
	private int viewHeight;
	
	

    /** Layout flags of the list, see the ALIGN_ constants. */
    private byte alignment = ALIGN_BORDERED_NICE;

    /** How far from the first element we are */
    private int scrollOffset;

	private int contentHeight;
	
	/** Flag is set when layout is not known */
	private boolean dirty = true;

    /** Sets style flag (to the next element added) */
    private int pendingSeparator;
	
    /** Shrinks the list width to its widest item. */
    public final static int ALIGN_BORDERED = 0x01;
    /** Fits the view height to the content when no scrollbar is needed. */
    public final static int ALIGN_STRETCH = 0x02;
    /** ALIGN_STRETCH and ALIGN_BORDERED are set */
    public final static int ALIGN_BORDERED_NICE = 0x3;

	public int backgroundColor = 0xFFFFFF;
    
	/**
	 * List box draw style: bordered
	 */
	public final static int STYLE_BORDERED = 'b';
	
	/**
	 * List box style. Only {@link #STYLE_BORDERED} draws a border.
	 * @see #STYLE_BORDERED
	 */
	public char style = STYLE_BORDERED;

    /** Index of the selected item, -1 when none. */
    public int selected = -1;
    /** List labelled entries are handled */
    public boolean typeAhead = false;
    /** Key code that also activates the selection */
    public int cancelKey = Integer.MAX_VALUE;
	
	public ScrollableList(int w, int h) {
		setSize(w, h);
	}
	/** Returns the number of items in the list */

	
	public final int getCount() {
		return items.size();
	}

	public final void addItem(ListItem x) {
        addItemAligned(x, 'l');
	}

    /** Sets separator flag to be put on the next added {@code ListItem}. */
    public final void markSeparatorNext() {
        pendingSeparator = 1;
    }

	/** Returns the shared element factory. */
	public static ElementFactory getFactory() {
		return factory;
	}
	public static void setFactory(ElementFactory newFactory) {
		newFactory.getClass(); // rejects null
		factory = newFactory;
	}

	public static Font getFont(int id) {
		switch (id) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
		case 14:
		case 15:
		case 19:
			return Fonts.getRegularFont();
		case 3:
		case 10:
		case 13:
		case 17:
		case 18:
			return Fonts.getBoldFont();
		case 9:
			return Fonts.getHeadingFont();
		case 16:
			return Fonts.getSmallFont();
		}
		return Fonts.smallPlainFont;
	}
	
	/** side thickness for STYLE_BORDERED style */
	private static final int BORDER_THICKNESS = 3;	

	private int scrollbarWidth() {
		return needsScrollbar() ? 5 : 0;
	}
	
	private int borderWidth() {
		return style == STYLE_BORDERED ? BORDER_THICKNESS : 0;
	}

	/** This call affects layout() behavior. */
	public final void setAlignment(byte lparAlignment) {
		alignment = lparAlignment;
		dirty = true;
	}
	
	public final void removeAt(int index) {
			items.removeElementAt(index);
			if (selected == index) {
				selected = -1;
			} else if (selected > index) {
				selected--;
			}
			dirty = true;
	}

	/**
	 * @return null when nothing is selected. */
	public final ListItem getSelected() {
		return selected >= 0 ? (ListItem)items.elementAt(selected) : null;
	}
	
	/** Turns both layout flags on or off. */
	public final void setBordered(boolean isBorder) {
		alignment = (byte)(isBorder ? ALIGN_BORDERED_NICE : 0);
		dirty = true;
	}
	
	public final void addItemAligned(ListItem e, char newAlignment) {
		if (e != null) {
			e.alignment = newAlignment;
			e.setStyle(pendingSeparator);
			pendingSeparator = 0;
			items.addElement(e);
			dirty = true;
		}
	}
	
	/**
     * Returns the ListItem at the specified position in the list.
     * @param      index   index of item to return.
     * @return     the item at the specified position of
	 * this List,
     * or {@code null} if {@code index} is negative or 
	 * not less than value returned by {@code getCount()}
     */
	public final ListItem getItem(int index) {
		if (index <0 ||
			index > items.size() - 1) {
			return null;
		}
		return (ListItem)items.elementAt(index);
	}
    /**
     * Checks whether item is selectable.
     * @param      index   index of item to check.
     * @return     whether item is selectable.
     */
	private boolean isSelectable(int index) {
		if (index <0 ||
			index > items.size() - 1) {
			return false;
		}
		ListItem item = (ListItem)items.elementAt(index);
		return item.isSelectable();
	}
    /**
     * Checks whether item is within view of the list box.
     * @param      index   index of item to check.
     * @return     whether item is within view of the list box.
     */
	private boolean isVisible(int index) {
		if (index <0 ||
			index > items.size() - 1) {
			return false;
		}
		ListItem item = (ListItem)items.elementAt(index);
		return item.isVisibleIn(scrollOffset, scrollOffset + viewHeight);
	}
	private boolean fireSelected() {
		if (isSelectable(selected) && listener != null) {
			ListItem item = (ListItem)items.elementAt(selected);
			listener.onItemChanged(item);
			return true;
		}
		return false;
	}

    public final void selectFirst() {
		layout();
		scrollOffset = 0;
		for (int i=0; i < items.size() && isVisible(i); i++) {
			if (isSelectable(i)) {
				selected = i;
				return;
			}
		}
		selected = -1;
    }
	
    private void layout() {
        if (dirty) {
            int innerWidth = width - 2 * borderWidth();
            viewHeight = height - 2 * borderWidth();
            layoutItems(innerWidth);
            if (!needsScrollbar()) {
                if ((alignment & ALIGN_STRETCH) > 0) {
                    viewHeight = contentHeight;
                }
            } else {
                layoutItems(innerWidth - scrollbarWidth());
            }
            {
                int lineY = 0;
                for (int i=0; i < items.size(); i++) {
                    ListItem item = (ListItem)items.elementAt(i);
                    lineY += item.gapBefore;
                    item.top = lineY;
                    lineY += item.height;
                }
            }
            dirty = false;
        }
    }

	public final int getPreferredWidth() {
		layout();
		return contentWidth + scrollbarWidth() + 2 * borderWidth();
	}
	
	public final int getPreferredHeight() {
		layout();
		return viewHeight + 2 * borderWidth();
	}

	/**
	 * True when the content with borders does not fit the height.
	 */
	private boolean needsScrollbar() {
		return contentHeight + 2*borderWidth() > height;
	}

	private boolean scrollBy(boolean up) {
		boolean selectionMoved = moveSelection(up);
		if (selectionMoved) {
			return true;
		}
		boolean scrolled = false;
		{
			if (up) {
				if ((scrollOffset > 0)) {
					scrollOffset -= (viewHeight+3) / 4;
					scrolled = true;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}
			} else { //can scroll down
				if ((scrollOffset + viewHeight < contentHeight)) {
					scrollOffset += (viewHeight+3) / 4;
					if (scrollOffset > contentHeight - viewHeight) {
						scrollOffset = contentHeight - viewHeight;
					}
					scrolled = true;
				}
			}
			if (scrolled) {
				if (!isVisible(selected)) {
					selected = -1;
				}
			}
		}
		if (scrolled) {
			//select an item in the scrolled direction
			moveSelection(up);
		} else if (!needsScrollbar()) {
			return false;
		}
		return true;
	}

	public final void selectItem(ListItem item) {
		if (item != null) {
			if (item.isSelectable()) {
				for (int i=0; i < items.size(); i++) {
					ListItem listItem = (ListItem)items.elementAt(i);
					if (item == listItem) {
						selected = i;
						return;
					}
				}
			}
		} else {
			selected = -1;
		}
	}

	private void layoutItems(int ownerWidth) {
		int maxLineWidth = 0;
		contentHeight = 0;
		for (int j=0; j < items.size(); j++) {
			final ListItem line = (ListItem)items.elementAt(j);
			final int leftSpace = line.getSpare();
			line.setAvailableWidth(ownerWidth - leftSpace);
			maxLineWidth = Math.max(maxLineWidth, line.width + leftSpace);
			contentHeight += line.gapBefore + line.height;
		}
		
        if ((alignment & ALIGN_BORDERED) > 0) {
            ownerWidth = Math.min(maxLineWidth, ownerWidth);
        }
        contentWidth = ownerWidth;
	}

    /**
     * @param      keyCode the key code.
     * @param      action  the game action.
     * @return        true if the key is processed
     */
    public final boolean handleKey(int keyCode, int action) {
		layout();
		int itemToSelect = -1;
        if (typeAhead) { //label keys
            char directValue = 0;
            if (keyCode >= '0' && keyCode <= '9') {
                directValue = (char) keyCode;
            } else if (keyCode == ListItem.KEY_POUND) {
                directValue = '#';
            } else if (keyCode == ListItem.KEY_STAR) {
                directValue = '*';
            }
            if (directValue != 0) {
                for (int i=0; i < items.size(); i++) {
                    ListItem item = (ListItem)items.elementAt(i);
                    final String elementContents = item.text;
                    if (item.isSelectable()) {
                        if (elementContents.length() >= 2) {
                            //only a label at the start of the text counts
                            final char labelSign = elementContents.charAt(0);
                            if (labelSign == '\u0001' && elementContents.charAt(1) == directValue) {
                                itemToSelect = i;
                                break;
                            }
                        }
                    }
                }
            }
        }

		if (action == Canvas.FIRE || keyCode == ListItem.KEY_FIRE || keyCode == cancelKey) {
			return fireSelected();
		}
		if (action == Canvas.UP) {
			return scrollBy(true);
		}
		if (action == Canvas.DOWN) {
			return scrollBy(false);
		}
		if (itemToSelect >= 0) {
			selected = itemToSelect;
			return fireSelected();
		}
		return false;
	}

	private boolean moveSelection(boolean up) {
		int i = 0;
		if (selected < 0) {
			final int maxIndex = items.size() - 1;
			for (i=0; i<=maxIndex; i++) {
				final int itemIndex = !up ? i : (maxIndex - i);
				if (isSelectable(itemIndex) && isVisible(itemIndex)) {
					selected = itemIndex;
					return true;
				}
			}
			selected = -1;
			return false;
		}
		int increment = up ? -1 : 1;
		//up goes -1
		i = selected + increment;
		while (isVisible(i)) {
			if (isSelectable(i)) {
				selected = i;
				return true;
			}
			i += increment;
		}
		return false;
	}

	public final void shrinkTo(int maxWidth, int maxHeight) {
		dirty = dirty || width > maxWidth || height > maxHeight;
		width = Math.min(maxWidth, width);
		height = Math.min(maxHeight, height);
	}
	public final void setSize(int pWidth, int pHeight) {
		dirty = dirty || width != pWidth || height != pHeight;
        width = pWidth;
        height = pHeight;
	}
	public final void setAnchor(final int pX0, final int pY1, final int lparMode) {
		layout();
		
		if ((lparMode & Graphics.RIGHT) == 0) {
			if ((lparMode & Graphics.HCENTER) != 0) {
				x = pX0 - (contentWidth + scrollbarWidth() ) / 2 - borderWidth();
			} else {
				x = pX0; //left bound
			}
		} else {
            x = pX0 - contentWidth - 2 * borderWidth() - scrollbarWidth();
        }
		if ((lparMode & Graphics.BOTTOM) != 0) {
			y = pY1 - viewHeight - 2 * borderWidth();
		} else if ((lparMode & Graphics.VCENTER) != 0) {
			y = pY1 - viewHeight / 2 - borderWidth(); //in center
		} else {
			y = pY1; //top
		}
	}

	public final void paint(final Graphics g, final int pX0, final int pY1, final int lparMode) {
		boolean needToLayout = false;
		for (int i=0; i < items.size(); i++) {
			ListItem element = (ListItem)items.elementAt(i);
			if (!element.laidOut) {
				needToLayout = true;
				break;
			}
		}
		if (needToLayout) {
			dirty = true;
		}
		setAnchor(pX0, pY1, lparMode);
		final int overallX = x + borderWidth();
		final int overallY = y + borderWidth();
        
		if (style == STYLE_BORDERED) { //NICE DRAWING
            final int[] borderColors = {0x5E7891, 0xD9E6F3, 0xF2F6FB};
            final int[] cornerColors = {0xA2B1BF, 0xC1D7EB, 0xE7F0F7};
            
            int W = contentWidth + scrollbarWidth() + 6, H = viewHeight + 6;
            for (int i=0; i < 3; i++) {
                g.setColor(borderColors[i]);
                g.drawRect(x + i, y + i, W - 2 * i - 1, H - 2 * i - 1);
                g.setColor(cornerColors[i]);
                g.fillRect(x + i, y + H - i - 1, 1, 1);
                g.fillRect(x + W - i - 1, y + H - i - 1, 1, 1);
                g.fillRect(x + i, y + i, 1, 1);
                g.fillRect(x + W - i - 1, y + i, 1, 1);
            }
        }
		//the scrollbar is drawn whatever the style
        if (needsScrollbar()) {
            final int barX = x + borderWidth() + contentWidth;
            final int barTop = y + borderWidth();
            
            g.setColor(0xDCDCDC);
            g.fillRect(barX, barTop, scrollbarWidth(), viewHeight);
            //to remember: barHeight / visibleHeight = viewHeight / contentHeight
            int barHeight = Math.max(viewHeight * viewHeight / contentHeight, 1);
            int barY = barTop + (scrollOffset * viewHeight) / contentHeight;
            g.setColor(0);
            g.fillRect(barX + 1, barY, scrollbarWidth() - 2, barHeight);
        }
        g.setColor(backgroundColor);
        g.fillRect(overallX, overallY, contentWidth, viewHeight);

		int oldClipX0 = g.getClipX();
		int oldClipY1 = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
        g.clipRect(overallX, overallY, contentWidth, viewHeight);
        int lineY = overallY - scrollOffset;

        {
            for (int i=0; i < items.size(); i++) {
                ListItem line = (ListItem)items.elementAt(i);
                int lineOffset = 0;
                if (line.top + line.height <= scrollOffset) {
                    continue;
                }
                if (line.top >= scrollOffset + viewHeight) {
                    break;
                }
                
                switch (line.alignment) {
                case 'c':
                    lineOffset += (contentWidth - line.width) / 2;
                    break;
                case 'r':
                    lineOffset += (contentWidth - line.width);
                    break;
				case 'i': //indent
					lineOffset += line.getSpare();
					break;
                default:
                }
                boolean isSelected = i == selected;
                line.paint(g, isSelected, overallX + lineOffset, lineY + line.top, contentWidth);
            }
        }
        g.setClip(oldClipX0, oldClipY1, oldClipWidth, oldClipHeight);

	}
	
	/**
	 * Creates list from its saved string representation
	 * @param contents string 
	 * @return list or empty list when no string specified  
	 */
	public static ScrollableList fromString(final String contents) {
		ScrollableList list = new ScrollableList(
                Integer.MAX_VALUE, Integer.MAX_VALUE);
		if (contents != null) {
			char nextAlign = 'l';
            String[] perLine = Util.split(contents, '\u001e');
            Font currentFont = Fonts.getRegularFont();
            int extraFlags = -1;
            int optionFlags = -1;
            for (int i=0; i<perLine.length; i++) {
                if (perLine[i].length() < 1) {
                    continue;
                }
                try {
                    switch (perLine[i].charAt(0)) {
                    case 'R':
                        nextAlign = 'r';
                        break;
                    case 'C':
                        list.backgroundColor = Integer.parseInt(perLine[i].substring(2));
                        break;
                    case 'F':
                        String[] element = Util.split(perLine[i], '\u001f');
                        if (element[1].length() > 0) {
                            currentFont = getFont(Integer.parseInt(element[1]));
                        }
                        if (element.length > 2) {
                            if (element[2].length() > 0) {
                                optionFlags = Integer.parseInt(element[2]);
                            }
                            if (element.length > 3) {
                                if (element[3].length() > 0) {
                                    extraFlags = Integer.parseInt(element[3]);
                                }
                            }
                                
                        }
                        break;
                    case 'N':
                        break;
                    case 'I':
                        break;
                    default:
                        ListItem line = ListItem.create(perLine[i], currentFont);
                        if (optionFlags != -1) {
                            line.optionFlags = optionFlags;
                        }
                        if (extraFlags != -1) {
                            line.extraFlags = extraFlags;
                        }
                        list.addItemAligned(line, nextAlign);
                        nextAlign = 'l';
                    }
                } catch (NumberFormatException e) {
                    //ignore element
                }
			}
        }
		return list;
	}
	

}
