/*
 * Draws the five language names as a centred vertical list and highlights the one held in
 * GameStrings.currentLanguage. The caller steps that shared setting forward or back through the
 * same order. The selection lives only in GameStrings, so a change made by selectNext or
 * selectPrevious shows on the next drawMenu call.
 */
import javax.microedition.lcdui.Graphics;

public final class LanguageMenu {

	public int width = 0;
	public int height = 0;
	public TextRenderer renderer;

	public LanguageMenu(TextRenderer renderer, int width, int height) {
		this.renderer = renderer;
		this.width = width;
		this.height = height;
	}

	public final void drawMenu(Graphics g, int ignored) {
		
		// Each label is centred horizontally on its own measured width, and the widths are
		// measured again on every draw.
		int textWidth = this.renderer.measureWidth("\u7b80\u4f53\u4e2d\u6587");
		int chineseX = (this.width - textWidth) / 2;
		textWidth = this.renderer.measureWidth("Deutsch");
		int germanX = (this.width - textWidth) / 2;
		textWidth = this.renderer.measureWidth("Espa\u00f1ol");
		int spanishX = (this.width - textWidth) / 2;
		textWidth = this.renderer.measureWidth("Fran\u00e7ais");
		int frenchX = (this.width - textWidth) / 2;
		textWidth = this.renderer.measureWidth("Italiano");
		int italianX = (this.width - textWidth) / 2;
		int lineHeight = this.renderer.getLineHeight();
		int index = 0;
		// The block spans five line heights plus four 3-pixel gaps and is centred vertically. With
		// height 200 and lineHeight 20 the first row sits at 44 and the others at 67, 90, 113 and
		// 136, which leaves 44 pixels below.
		int chineseY = (this.height - (5 * lineHeight + 12)) / 2;
		if (GameStrings.currentLanguage == GameStrings.LANG_CHINESE) {
			this.renderer.drawHighlighted(g, chineseX, chineseY, "\u7b80\u4f53\u4e2d\u6587");
		} else {
			this.renderer.draw(g, chineseX, chineseY, "\u7b80\u4f53\u4e2d\u6587");
		}

		// Each following row starts one line height plus 3 below the row before it.
		int germanY = (chineseY += lineHeight) + 3;
		if (GameStrings.currentLanguage == GameStrings.LANG_DUTCH) {
			this.renderer.drawHighlighted(g, germanX, germanY, "Deutsch");
		} else {
			this.renderer.draw(g, germanX, germanY, "Deutsch");
		}

		int spanishY = (germanY += lineHeight) + 3;
		if (GameStrings.currentLanguage == GameStrings.LANG_SPANISH) {
			this.renderer.drawHighlighted(g, spanishX, spanishY, "Espa\u00f1ol");
		} else {
			this.renderer.draw(g, spanishX, spanishY, "Espa\u00f1ol");
		}

		int frenchY = (spanishY += lineHeight) + 3;
		if (GameStrings.currentLanguage == GameStrings.LANG_FRENCH) {
			this.renderer.drawHighlighted(g, frenchX, frenchY, "Fran\u00e7ais");
		} else {
			this.renderer.draw(g, frenchX, frenchY, "Fran\u00e7ais");
		}

		int italianY = (frenchY += lineHeight) + 3;
		if (GameStrings.currentLanguage == GameStrings.LANG_ITALIAN) {
			this.renderer.drawHighlighted(g, italianX, italianY, "Italiano");
			// Returning here keeps the plain draw below from painting over the highlighted label.
			return;
		}

		this.renderer.draw(g, italianX, italianY, "Italiano");
	}

	/**
	 * Cycles Chinese, LANG_DUTCH, Spanish, French, Italian and back to Chinese. A value outside
	 * these five is left unchanged.
	 */
	public final void selectNext() {
		if (GameStrings.currentLanguage == GameStrings.LANG_CHINESE) {
			GameStrings.currentLanguage = GameStrings.LANG_DUTCH;
		} else if (GameStrings.currentLanguage == GameStrings.LANG_DUTCH) {
			GameStrings.currentLanguage = GameStrings.LANG_SPANISH;
		} else if (GameStrings.currentLanguage == GameStrings.LANG_SPANISH) {
			GameStrings.currentLanguage = GameStrings.LANG_FRENCH;
		} else if (GameStrings.currentLanguage == GameStrings.LANG_FRENCH) {
			GameStrings.currentLanguage = GameStrings.LANG_ITALIAN;
		} else if (GameStrings.currentLanguage == GameStrings.LANG_ITALIAN) {
			GameStrings.currentLanguage = GameStrings.LANG_CHINESE;
		}
	}

	/**
	 * Steps through the same cycle in reverse and wraps from Chinese to Italian.
	 */
	public final void selectPrevious() {
		if (GameStrings.currentLanguage == GameStrings.LANG_CHINESE) {
			GameStrings.currentLanguage = GameStrings.LANG_ITALIAN;
		} else if (GameStrings.currentLanguage == GameStrings.LANG_DUTCH) {
			GameStrings.currentLanguage = GameStrings.LANG_CHINESE;
		} else if (GameStrings.currentLanguage == GameStrings.LANG_SPANISH) {
			GameStrings.currentLanguage = GameStrings.LANG_DUTCH;
		} else if (GameStrings.currentLanguage == GameStrings.LANG_FRENCH) {
			GameStrings.currentLanguage = GameStrings.LANG_SPANISH;
		} else if (GameStrings.currentLanguage == GameStrings.LANG_ITALIAN) {
			GameStrings.currentLanguage = GameStrings.LANG_FRENCH;
		}
	}
}
