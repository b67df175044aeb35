import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One entry of a scrolling list: word-wrapped text, an image, or a blank space of fixed height.
 */
public final class TextBlock {
	public int textAlign = 0;
	public TextStyle fontRenderer;
	public String lines[];
	public int maxWidth = 0;
	
	public static int TYPE_TEXT = 0;
	public static int TYPE_IMAGE = 1;
	public static int TYPE_SPACE = 2;
	
	public int type = 0;
	private Image image = null;
	private int align = 0;
	private int spaceHeight = 0;
	public int patternId = 0;
	
	private int fontStyle = -1;
	
	public TextBlock() {
	}
	
	/**
	 * Creates a text block, word-wrapped to maxWidth.
	 *
	 * @param txt (String) text to render
	 * @param font the TextStyle to paint this text with
	 * @param align the alignment
	 */
	public TextBlock(String txt, TextStyle font, int align, int maxWidth, int blocks, int fontStyle) {
		
		this.type 				= TYPE_TEXT;
		this.fontStyle			= fontStyle;
		this.fontRenderer   	= font;
		this.textAlign 			= align;
		int lineWidth 			= 0;
		int spaceHeight 		= 0;
		this.maxWidth 			= maxWidth;
		
		int w = 0;
		String line = "";
		
		Vector v = new Vector();
		String[] words = null;
		String word;
		// Splits on single spaces. Consecutive spaces give empty words, and each still adds a
		// space width.
		for (words = split(txt, " "), w = 0; w < words.length; w++) {
			
			word = words[w];
			int width = this.fontRenderer.measureWidth(word);
			int wordSize = width + this.fontRenderer.getSpaceWidth();
			
			// A break only happens when the line already has content, so a word wider than
			// maxWidth sits alone on an overlong line. The check leaves out the new word's
			// trailing space, e.g. maxWidth 100, lineWidth 90, word 10 still fits.
			if (lineWidth > 0 && this.maxWidth < lineWidth + width) {
				v.addElement(line);
				line = "";
				lineWidth = 0;
			}
			
			lineWidth += wordSize;
			line = line + word + " ";
		}
		
		// Only the last line is trimmed; earlier lines keep a trailing space. Blank text yields
		// zero lines.
		if (!line.trim().equals("")) {
			v.addElement(line.trim());
		}
		
		this.lines = new String[v.size()];
		v.copyInto(this.lines);
	}
	
	/**
	 * The image constructor. Creates a TextBlock containing an Image to draw instead of
	 * a String.
	 *
	 * @param image, the image to render when this TextBlock is rendered
	 * @param align, the alignment to apply to this TextBlock
	 */
	public TextBlock(Image image, int align) {
		this.image = image;
		this.align = align;
		this.type = TextBlock.TYPE_IMAGE;
	}
	
	/**
	 * The space constructor. Creates an empty TextBlock of the given size.
	 *
	 * @param patternId, the tile whose blast pattern ListPanel paints in the space
	 * @param height, the height of the space
	 * @param align, the alignment to apply to this TextBlock
	 */
	public TextBlock(int patternId, int height, int align) {
		this.image = null;
		this.align = align;
		this.type = TextBlock.TYPE_SPACE;
		this.spaceHeight = height;
		this.patternId = patternId;
	}
	
	
	/**
	 * Frees the internal image.
	 */
	public final void clearImage() {
		this.image = null;
	}
	
	/**
	 * Gets the image of a TextBlock. Returns null if no image is set
	 *
	 * @return Image
	 */
	public final Image getImage() {
		return this.type == TYPE_IMAGE ? this.image : null;
	}
	/**
	 * Returns the y just below this block. With canWrite false it only measures.
	 */
	public final int draw(Graphics g, int x, int wd, int spacing, int offsetX, boolean canWrite, int y) {
		int offset = y;
		int alignment;
		int lineCount;
		String line;
		if (this.type == TYPE_IMAGE) {
			alignment = this.getAlign();
			Image img = this.getImage();
			if (img != null) {
				int drawX = x;
				if (alignment == TextStyle.ALIGN_CENTER) {
					if (img.getWidth() > wd) {
						drawX -= (img.getWidth() - wd) / 2;
					} else {
						drawX += (wd - img.getWidth()) / 2;
					}
				} else if (alignment == TextStyle.ALIGN_LEFT) {
					// An image wider than wd is centred over it even when left-aligned.
					if (img.getWidth() > wd) {
						drawX -= (img.getWidth() - wd) / 2;
					} else {
						drawX += spacing;
					}
				}

				if (canWrite) {
					g.drawImage(img, drawX + offsetX, offset, Graphics.TOP | Graphics.LEFT);
				}

				offset += this.getBlockHeight();
			}
		} else {
			TextStyle style = this.fontRenderer;
			alignment = this.getAlign();
			String[] textLines = this.lines;
			lineCount = textLines.length;
			if (lineCount > 0) {
				for (int index = 0; index < lineCount; ++index) {
					line = textLines[index];
					// Alignments other than left and centre draw nothing but still advance the
					// offset.
					if (alignment == TextStyle.ALIGN_LEFT) {
						if (canWrite) {
							if (this.fontStyle == TextStyle.STYLE_HEADING) {
								((TextRenderer)style).drawHighlighted(g, x + spacing + offsetX, offset, line);
							} else {
								style.draw(g, x + spacing + offsetX, offset, line);
							}
						}
					} else if (alignment == TextStyle.ALIGN_CENTER) {
						int centerOffset = (wd - style.measureWidth(line)) / 2;
						int lineX = x + centerOffset;
						if (canWrite) {
							if (this.fontStyle == TextStyle.STYLE_HEADING) {
								((TextRenderer)style).drawHighlighted(g, lineX + offsetX, offset, line);
							} else {
								style.draw(g, lineX + offsetX, offset, line);
							}
						}
					}

					offset += style.getLineHeight() + ListPanel.lineSpacing;
				}
			} else {
				// A text block with no lines still takes one line height.
				offset += this.getBlockHeight();
			}
		}

		return offset;
	}
	
	public final int getAlign() {
		if (this.type != TYPE_TEXT) {
			if (this.type == TYPE_IMAGE) {
				return this.align;
			} else {
				return this.type == TYPE_SPACE ? this.align : -1;
			}
		} else {
			return this.textAlign;
		}
	}
	
	public final int getBlockHeight() {
		int h = 0;
		if (this.type == TYPE_TEXT) {
			int lineHeight = this.fontRenderer.getLineHeight() + ListPanel.lineSpacing;
			h = this.lines.length * lineHeight;
		} else if (this.type == TYPE_IMAGE) {
			if (this.image != null) {
				h = this.image.getHeight();
			}
		} else if (this.type == TYPE_SPACE) {
			h = this.spaceHeight;
		}

		// Empty text reserves one line height, without lineSpacing.
		if (h == 0 && this.type == TYPE_TEXT) {
			h = this.fontRenderer.getLineHeight();
		}

		return h;
	}
	
	/**
	 * Tokens start at prev + 1, which assumes a one-character separator. "a b" gives ["a", "b"],
	 * and adjacent separators give empty tokens.
	 */
	public static final String[] split(String str, String separator) {
		int last = 0;
		int cur = 0;
		int prev = -1;
		int pointer = 0;
		int strLen = str.length();
		Vector vector = new Vector();
		
		// With no separator, the whole string comes back as a single token.
		if (str.indexOf(separator) == -1) {
			String[] retorno = new String[1]; 
			retorno[0] = str;
			return retorno;
		}
		
		while(pointer < strLen) {
			pointer = str.indexOf(separator, pointer + 1);
			if (pointer > -1) {
				vector.addElement("" + str.substring(prev + 1, pointer));
				prev = pointer;
			} else {
				vector.addElement(str.substring(prev + 1));
				break;
			}
		}
		
		String[] array = new String[vector.size()];
		vector.copyInto(array);
		
		return array;
	}
	
}
