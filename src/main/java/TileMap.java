/*
 * Draws a scrolling window onto a grid of tiles inside a viewport rectangle. The constructor sizes
 * a buffer of visibleCols by visibleRows tiles, two more than the viewport holds on each axis
 * unless the map is smaller. centerOn places the fixed-point camera so that a cursor sits
 * mid-viewport, clamped to the map. update turns the camera position into a first tile, a pixel
 * remainder and a draw origin, and copies that window into the buffer. paint draws the buffer, so
 * update must run before it. paintTile maps tile ids to frames of a base tileset and an animated
 * sheet, using a static frame counter advanced by updateAnim.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Pixel size of the buffer window, not of the whole map; mapWidth and mapHeight hold the full
     * map size.
     */
    private int mapPixelWidth;
    private int mapPixelHeight;
    private int tileWidth;
    private int tileHeight;
    private int frameWidth;
    private int frameHeight;
    private Image tileset = null;
    /**
     * Window of tile references copied from tiles by loadVisibleTiles, indexed relative to
     * firstRow and firstCol.
     */
    private Tile[][] visibleTiles;
    private Tile[][] tiles;
    public int offsetX;
    public int offsetY;
    public int firstCol;
    public int firstRow;
    public int drawX;
    public int drawY;
    public int rows;
    public int cols;
    public int mapWidth;
    public int mapHeight;
    /**
     * How far the buffer window overhangs the viewport; negative when the map is smaller than it.
     */
    public int slackX;
    public int slackY;
    /**
     * tileVariants and frameCount are the column counts of the base tileset and the animated sheet
     * passed to paintTile.
     */
    public static int tileVariants = 8;
    public static int frameCount = 5;
    public int visibleCols;
    public int visibleRows;
    public Point cameraPos;
    public Cursor target;
    /**
     * Non-zero only when the map fits inside the viewport on that axis; scrolling on that axis is
     * then switched off.
     */
    public int centerOffsetX;
    public int centerOffsetY;
    private Image animTiles;
    /**
     * When set, the next update shifts the draw origin and the target cursor's screen position by
     * panX and panY once.
     */
    public boolean dirty;
    private int animTimer;
    private int animDelay;
    /**
     * Shared by every TileMap instance, cycling from 0 to 3.
     */
    private static int animFrame = 0;
    /**
     * First animated-sheet frame of the four-frame loop used by tile id 75.
     */
    private static int animBase = 10;
    public int panX;
    public int panY;
    private Rect viewport;

    public TileMap() {
        this.centerOffsetX = 0;
        this.centerOffsetY = 0;
        this.dirty = false;
        this.animTimer = 0;
        this.animDelay = Fixed.fromParts(0, 110);
        this.panX = 0;
        this.panY = 0;
    }

    /**
     * tiles must be rectangular and non-empty, since the column count is read from row 0.
     * tileWidth and tileHeight set the grid pitch, while frameWidth and frameHeight size the
     * frames cut from the tileset. The viewport must be set before computeBounds runs.
     */
    public TileMap(Tile[][] tiles, Image tileset, Image animTiles, int frameWidth, int frameHeight, int tileWidth, int tileHeight, int unusedA, int unusedB, Rect viewport) {
        this.centerOffsetX = 0;
        this.centerOffsetY = 0;
        this.dirty = false;
        this.animTimer = 0;
        this.animDelay = Fixed.fromParts(0, 110);
        this.panX = 0;
        this.panY = 0;
        this.viewport = viewport;
        this.animTiles = animTiles;
        this.cameraPos = new Point();
        new Point();
        this.tiles = tiles;
        this.tileset = tileset;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.cols = tiles[0].length;
        this.rows = tiles.length;
        this.mapWidth = this.tileWidth * this.cols;
        this.mapHeight = this.tileHeight * this.rows;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.computeBounds();
    }

    public final void markDirty() {
        this.dirty = true;
    }

    /**
     * The two extra tiles on each axis leave room for partly visible tiles at both edges. Example:
     * a 176-wide viewport with 16-pixel tiles and 40 columns gives visibleCols 13, a buffer 208
     * wide and slackX 32. With only 8 columns the buffer is 128 wide, slackX is -48 and
     * centerOffsetX is 24.
     */
    private void computeBounds() {
        this.visibleCols = this.viewport.width / this.tileWidth + 2;
        this.visibleRows = this.viewport.height / this.tileHeight + 2;
        if (this.visibleCols > this.cols) {
            this.visibleCols = this.cols;
        }

        if (this.visibleRows > this.rows) {
            this.visibleRows = this.rows;
        }

        this.mapPixelWidth = this.visibleCols * this.tileWidth;
        this.mapPixelHeight = this.visibleRows * this.tileHeight;
        this.slackX = this.mapPixelWidth - this.viewport.width;
        this.slackY = this.mapPixelHeight - this.viewport.height;
        this.visibleTiles = new Tile[this.visibleRows][this.visibleCols];

        // a map smaller than the viewport is centered in it
        if (this.viewport.width >= this.mapPixelWidth) {
            this.centerOffsetX = (this.viewport.width - this.mapPixelWidth) / 2;
        }

        if (this.viewport.height >= this.mapPixelHeight) {
            this.centerOffsetY = (this.viewport.height - this.mapPixelHeight) / 2;
        }

    }

    /**
     * The shared frame steps once each time this map's accumulated time exceeds animDelay, and
     * leftover time is dropped. Because the frame is static, every map that calls this advances
     * it.
     */
    public final void updateAnim(int elapsed) {
        this.animTimer = Fixed.add(this.animTimer, elapsed);
        if (Fixed.isGreater(this.animTimer, this.animDelay)) {
            this.animTimer = 0;
            ++animFrame;
            if (animFrame >= 4) {
                animFrame = 0;
            }
        }
    }

    /**
     * Splits the camera position into whole tiles and a pixel remainder. Example: camera x 53 with
     * 16-pixel tiles gives firstCol 3 and offsetX 5, so drawing starts 5 pixels left of the
     * viewport edge.
     */
    public final void update(int elapsed) {
        this.updateAnim(elapsed);
        if (this.centerOffsetX != 0) {
            this.offsetX = 0;
            this.firstCol = 0;
            this.drawX = this.viewport.x + this.centerOffsetX;
        } else {
            int scrollX = Fixed.toInt(this.cameraPos.posX);
            this.offsetX = scrollX % this.tileWidth;
            this.firstCol = scrollX / this.tileWidth;
            this.drawX = this.viewport.x - this.offsetX;
        }

        if (this.centerOffsetY != 0) {
            this.offsetY = 0;
            this.firstRow = 0;
            this.drawY = this.viewport.y + this.centerOffsetY;
        } else {
            int scrollY = Fixed.toInt(this.cameraPos.posY);
            this.offsetY = scrollY % this.tileHeight;
            this.firstRow = scrollY / this.tileHeight;
            this.drawY = this.viewport.y - this.offsetY;
        }

        // target is read here, so centerOn must have been called before a dirty update.
        if (this.dirty) {
            this.drawX += this.panX;
            this.drawY += this.panY;
            this.target.screenX += this.panX;
            this.target.screenY += this.panY;
            this.dirty = false;
        }

        this.loadVisibleTiles();
    }

    /**
     * The values are only stored; they take effect on the first update after markDirty.
     */
    public final void setPan(int panX, int panY) {
        this.panX = panX;
        this.panY = panY;
    }

    /**
     * Camera x is the cursor's x less half the viewport plus half the cursor, so the cursor's
     * centre lands mid-viewport. The upper clamp works out to mapWidth minus the viewport width,
     * since slackX adds back the buffer's overhang. Example: viewport 176, cursor 16 wide at x 40
     * gives 40 - 80 = -40, which is clamped to 0.
     */
    public final void centerOn(Cursor cursor) {
        this.target = cursor;
        if (this.centerOffsetX == 0) {
            this.cameraPos.posX = Fixed.sub(cursor.position.posX, Fixed.toFixed(this.viewport.width / 2 - cursor.boundsWidth / 2));
            if (Fixed.lessThan(this.cameraPos.posX, 0)) {
                this.cameraPos.posX = 0;
            } else if (Fixed.isGreater(this.cameraPos.posX, Fixed.toFixed(this.mapWidth - this.mapPixelWidth + this.slackX))) {
                this.cameraPos.posX = Fixed.toFixed(this.mapWidth - this.mapPixelWidth + this.slackX);
            }
        } else {
            this.cameraPos.posX = 0;
        }

        if (this.centerOffsetY == 0) {
            this.cameraPos.posY = Fixed.sub(cursor.position.posY, Fixed.toFixed(this.viewport.height / 2 - cursor.boundsHeight / 2));
            if (Fixed.lessThan(this.cameraPos.posY, 0)) {
                this.cameraPos.posY = 0;
            } else if (Fixed.isGreater(this.cameraPos.posY, Fixed.toFixed(this.mapHeight - this.mapPixelHeight + this.slackY))) {
                this.cameraPos.posY = Fixed.toFixed(this.mapHeight - this.mapPixelHeight + this.slackY);
            }
        } else {
            this.cameraPos.posY = 0;
        }

        // Gives the cursor the camera position shifted by the viewport origin, both in fixed
        // point.
        cursor.updateScreenPosition(Fixed.add(this.cameraPos.posX, Fixed.toFixed(this.viewport.x)), Fixed.add(this.cameraPos.posY, Fixed.toFixed(this.viewport.y)));
    }

    /**
     * Leaves the clip set to the viewport. Null cells and id 0 are skipped, and the animated
     * sheet's frame height is taken from tileHeight.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(this.viewport.x, this.viewport.y, this.viewport.width, this.viewport.height);

        for (int row = 0; row < this.visibleRows; ++row) {
            for (int col = 0; col < this.visibleCols; ++col) {
                int x = this.drawX + col * this.tileWidth;
                int y = this.drawY + row * this.tileHeight;
                if (this.visibleTiles[row][col] != null && this.visibleTiles[row][col].id != 0) {
                    paintTile(this.tileset, this.animTiles, this.tileHeight, this.frameWidth, this.frameHeight, frameCount, tileVariants, this.visibleTiles[row][col].id, x, y, graphics);
                }
            }
        }

    }

    /**
     * Same as the full form with the base frame drawn.
     */
    public static final void paintTile(Image tileset, Image animTiles, int animHeight, int frameWidth, int frameHeight, int animColumns, int baseColumns, int tileId, int x, int y, Graphics graphics) {
        paintTile(tileset, animTiles, animHeight, frameWidth, frameHeight, animColumns, baseColumns, tileId, x, y, graphics, false);
    }

    /**
     * Ids 0 to 4 draw base frames 0 to 4, ids 56 to 70 draw base frames 5 to 19, and ids 96 to 99
     * draw base frames 20 to 23. Ids 5 to 7, 53 to 55 and 71 to 73 draw base frame 1 under
     * animated frames 0 to 2, 3 to 5 and 6 to 8. Id 75 draws base frame 1 under the looping
     * animated frame. Other ids outside 8 to 52 draw nothing. skipBase omits the base frame under
     * overlay tiles.
     */
    public static final void paintTile(Image tileset, Image animTiles, int animHeight, int frameWidth, int frameHeight, int animColumns, int baseColumns, int tileId, int x, int y, Graphics graphics, boolean skipBase) {
        if (tileId <= 4) {
            DrawUtil.drawFrame(tileset, tileId, baseColumns, frameWidth, frameHeight, graphics, x, y);
        } else if (tileId >= 56 && tileId <= 70) {
            DrawUtil.drawFrame(tileset, tileId - 51, baseColumns, frameWidth, frameHeight, graphics, x, y);
        } else if (tileId >= 96 && tileId <= 99) {
            DrawUtil.drawFrame(tileset, tileId - 76, baseColumns, frameWidth, frameHeight, graphics, x, y);
        } else if (tileId != 5 && tileId != 6 && tileId != 7) {
            if (tileId != 71 && tileId != 72 && tileId != 73) {
                if (tileId != 53 && tileId != 54 && tileId != 55) {
                    if (tileId == 75) {
                        if (!skipBase) {
                            DrawUtil.drawFrame(tileset, 1, baseColumns, frameWidth, frameHeight, graphics, x, y);
                        }

                        DrawUtil.drawFrame(animTiles, animBase + animFrame, animColumns, frameWidth, animHeight, graphics, x, y);
                    } else if (tileId >= 8 && tileId <= 52) {
                        // ids 8..52 combine a base frame (56..70) with one of three overlay frames
                        int baseFrame = 0;
                        int overlayFrame = 0;
                        // The table follows baseFrame = 56 + (tileId - 8) / 3 and overlayFrame =
                        // (tileId - 8) % 3. For example, id 29 gives 56 + 7 = 63 and overlay 0.
                        if (tileId <= 23) {
                            if (tileId == 8) {
                                baseFrame = 56;
                                overlayFrame = 0;
                            } else if (tileId == 9) {
                                baseFrame = 56;
                                overlayFrame = 1;
                            } else if (tileId == 10) {
                                baseFrame = 56;
                                overlayFrame = 2;
                            } else if (tileId == 11) {
                                baseFrame = 57;
                                overlayFrame = 0;
                            } else if (tileId == 12) {
                                baseFrame = 57;
                                overlayFrame = 1;
                            } else if (tileId == 13) {
                                baseFrame = 57;
                                overlayFrame = 2;
                            } else if (tileId == 14) {
                                baseFrame = 58;
                                overlayFrame = 0;
                            } else if (tileId == 15) {
                                baseFrame = 58;
                                overlayFrame = 1;
                            } else if (tileId == 16) {
                                baseFrame = 58;
                                overlayFrame = 2;
                            } else if (tileId == 17) {
                                baseFrame = 59;
                                overlayFrame = 0;
                            } else if (tileId == 18) {
                                baseFrame = 59;
                                overlayFrame = 1;
                            } else if (tileId == 19) {
                                baseFrame = 59;
                                overlayFrame = 2;
                            } else if (tileId == 20) {
                                baseFrame = 60;
                                overlayFrame = 0;
                            } else if (tileId == 21) {
                                baseFrame = 60;
                                overlayFrame = 1;
                            } else if (tileId == 22) {
                                baseFrame = 60;
                                overlayFrame = 2;
                            } else if (tileId == 23) {
                                baseFrame = 61;
                                overlayFrame = 0;
                            }
                        } else if (tileId == 24) {
                            baseFrame = 61;
                            overlayFrame = 1;
                        } else if (tileId == 25) {
                            baseFrame = 61;
                            overlayFrame = 2;
                        } else if (tileId == 26) {
                            baseFrame = 62;
                            overlayFrame = 0;
                        } else if (tileId == 27) {
                            baseFrame = 62;
                            overlayFrame = 1;
                        } else if (tileId == 28) {
                            baseFrame = 62;
                            overlayFrame = 2;
                        } else if (tileId == 29) {
                            baseFrame = 63;
                            overlayFrame = 0;
                        } else if (tileId == 30) {
                            baseFrame = 63;
                            overlayFrame = 1;
                        } else if (tileId == 31) {
                            baseFrame = 63;
                            overlayFrame = 2;
                        } else if (tileId == 32) {
                            baseFrame = 64;
                            overlayFrame = 0;
                        } else if (tileId == 33) {
                            baseFrame = 64;
                            overlayFrame = 1;
                        } else if (tileId == 34) {
                            baseFrame = 64;
                            overlayFrame = 2;
                        } else if (tileId == 35) {
                            baseFrame = 65;
                            overlayFrame = 0;
                        } else if (tileId == 36) {
                            baseFrame = 65;
                            overlayFrame = 1;
                        } else if (tileId == 37) {
                            baseFrame = 65;
                            overlayFrame = 2;
                        } else if (tileId == 38) {
                            baseFrame = 66;
                            overlayFrame = 0;
                        } else if (tileId == 39) {
                            baseFrame = 66;
                            overlayFrame = 1;
                        } else if (tileId == 40) {
                            baseFrame = 66;
                            overlayFrame = 2;
                        } else if (tileId == 41) {
                            baseFrame = 67;
                            overlayFrame = 0;
                        } else if (tileId == 42) {
                            baseFrame = 67;
                            overlayFrame = 1;
                        } else if (tileId == 43) {
                            baseFrame = 67;
                            overlayFrame = 2;
                        } else if (tileId == 44) {
                            baseFrame = 68;
                            overlayFrame = 0;
                        } else if (tileId == 45) {
                            baseFrame = 68;
                            overlayFrame = 1;
                        } else if (tileId == 46) {
                            baseFrame = 68;
                            overlayFrame = 2;
                        } else if (tileId == 47) {
                            baseFrame = 69;
                            overlayFrame = 0;
                        } else if (tileId == 48) {
                            baseFrame = 69;
                            overlayFrame = 1;
                        } else if (tileId == 49) {
                            baseFrame = 69;
                            overlayFrame = 2;
                        } else if (tileId == 50) {
                            baseFrame = 70;
                            overlayFrame = 0;
                        } else if (tileId == 51) {
                            baseFrame = 70;
                            overlayFrame = 1;
                        } else if (tileId == 52) {
                            baseFrame = 70;
                            overlayFrame = 2;
                        }

                        // Subtracting 51 converts to a tileset frame in the same way as for ids 56
                        // to 70, so 63 becomes frame 12.
                        if (!skipBase) {
                            DrawUtil.drawFrame(tileset, baseFrame - 51, baseColumns, frameWidth, frameHeight, graphics, x, y);
                        }

                        // These overlay frames 0 to 2 are the same animated frames drawn for ids 5
                        // to 7.
                        DrawUtil.drawFrame(animTiles, overlayFrame, animColumns, frameWidth, animHeight, graphics, x, y);
                    }
                } else {
                    if (!skipBase) {
                        DrawUtil.drawFrame(tileset, 1, baseColumns, frameWidth, frameHeight, graphics, x, y);
                    }

                    DrawUtil.drawFrame(animTiles, tileId - 50, animColumns, frameWidth, animHeight, graphics, x, y);
                }
            } else {
                if (!skipBase) {
                    DrawUtil.drawFrame(tileset, 1, baseColumns, frameWidth, frameHeight, graphics, x, y);
                }

                DrawUtil.drawFrame(animTiles, tileId - 65, animColumns, frameWidth, animHeight, graphics, x, y);
            }
        } else {
            if (!skipBase) {
                DrawUtil.drawFrame(tileset, 1, baseColumns, frameWidth, frameHeight, graphics, x, y);
            }

            DrawUtil.drawFrame(animTiles, tileId - 5, animColumns, frameWidth, animHeight, graphics, x, y);
        }

    }

    /**
     * Copies references, not tiles. Buffer cells whose map row or column lies past the map edge
     * are not written this call.
     */
    private void loadVisibleTiles() {
        for (int row = this.firstRow; row < this.firstRow + this.visibleRows; ++row) {
            for (int col = this.firstCol; col < this.firstCol + this.visibleCols; ++col) {
                if (row < this.tiles.length && col < this.tiles[0].length) {
                    this.visibleTiles[row - this.firstRow][col - this.firstCol] = this.tiles[row][col];
                }
            }
        }

    }
}
