package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scroller {

    Image IBack_a = null; // upper half of the scroll buffer
    Image IBack_b = null; // lower half of the scroll buffer
    Graphics gBack_a = null; // the graphics of IBack_a
    Graphics gBack_b = null; // the graphics of IBack_b
    int PIXELWIDTH; // visible width of scroll window
    int PIXELHEIGHT; // visible height of scroll window
    int iScrollWi; // width of scroll window
    int iScrollHe; // height of scroll window
    int iTileWi; // tiles horizontal number
    int iTileHe; // tiles vertical number    
    int iTileSize;  // tile size
    int iTilesTileWi = 1; // horizontal number of tiles within the tile image
    int iTilesTileHe = 1; // vertical number of tiles within the tile image
    int iYCut; // height in pixels of each half of the scroll buffer
    int iYTileCut; // = iTilesTileHe/2
    Image ITiles_a = null; // tiles set (upper part)
    Image ITiles_b = null; // tiles set (lower part)
    private int tileSetIndex = -1;
    public short[][] map; // Layer 0 (tiles)
    private static final int MAP_WIDTH = 8;
    private static final int MAP_HEIGHT = 225; // greater map size = more memory
    public short[] sLayer1 = new short[LAYER1_SIZE]; // Layer 1 (objects)
    private static final int LAYER1_SIZE = 600; // greater value = more memory    
    public int iNofLayer1; // number of layer 1 objects
    int mapXTilePos;
    int mapYTilePos;
    int iMapXTilePos; // x map margin-left to show
    int iMapYTilePos; // y map margin-top to show 
    int iMapDXPos; // x pixel part only when moving
    int iMapDYPos; // y pixel part only when moving
    int iMapTileWi; // map tiles horizontal number
    int iMapTileHe; // map tiles vertical number
    public int iMapLoaded = -1; // which map is currently in use

    byte[] buffer = new byte[MAP_WIDTH];

    InputStream is;

    // combines a low byte (unsigned) and a high byte into a short
    short b2toS(byte b1, byte b2) {
        int i2;

        // Java bytes are signed, so 0x80..0xFF arrive negative and are shifted back to 128..255.
        // For example, b1 = -1 (0xFF) and b2 = 1 give 255 + 256 = 511.
        if (b1 < 0) {
            i2 = b1 + 256;
        } else {
            i2 = b1;
        }
        return (short) (i2 + (b2 << 8));
    }

    /**
     * The tile index selects column sTile % iTilesTileWi and row sTile / iTilesTileWi. For
     * example, tile 13 with 4 tiles per row is column 1, row 3. The tile is drawn into both buffer
     * halves under a clip, so only the half covering its row gets pixels.
     */
    private void drawTile(int iScrollTileXPos, int iScrollTileYPos, short sTile) {
        int px, py, xcut1, ycut1;

        px = iScrollTileXPos * iTileSize;
        py = iScrollTileYPos * iTileSize;
        ycut1 = py - (sTile / iTilesTileWi) * iTileSize;
        xcut1 = px - (sTile % iTilesTileWi) * iTileSize;

        gBack_a.setClip(px, py, iTileSize, iTileSize);
        gBack_a.drawImage(ITiles_a, xcut1, ycut1, 0);
        gBack_a.drawImage(ITiles_b, xcut1, ycut1 + iYCut, 0);

        // second part 
        gBack_b.setClip(px, py - iYCut, iTileSize, iTileSize);
        // The lower-half area is cleared with the current colour before the tile is drawn over it.
        gBack_b.fillRect(px, py - iYCut, iTileSize, iTileSize); // clean up the area
        gBack_b.drawImage(ITiles_a, xcut1, ycut1 - iYCut, 0);
        gBack_b.drawImage(ITiles_b, xcut1, ycut1, 0);
    }
    
    public Scroller(int PXWI, int PXHE, int ts, GameScreen d) {
        d.drawLoading(30);
        PIXELWIDTH = PXWI;
        PIXELHEIGHT = PXHE;
        iTileSize = ts;
        // scroller width covers the visible area, height extends one tile beyond it.
        iScrollWi = ((PXWI - 1) / iTileSize + 1) * iTileSize;
        iScrollHe = ((PXHE - 1) / iTileSize + 2) * iTileSize;
        iTileWi = iScrollWi / iTileSize;
        iTileHe = iScrollHe / iTileSize;

        d.drawLoading(35);
        try {
            // The buffer is split into two images of iYCut rows each.
            IBack_a = Image.createImage(iScrollWi, iScrollHe >> 1);
            IBack_b = Image.createImage(iScrollWi, iScrollHe >> 1);
            iYCut = iScrollHe >> 1;
        } catch (Exception e) {
            System.out.println("Scroller Constructor Exception: " + e);
        }

        d.drawLoading(40);
        gBack_a = IBack_a.getGraphics();
        gBack_b = IBack_b.getGraphics();

        d.drawLoading(45);
        map = new short[MAP_WIDTH][MAP_HEIGHT];    // map[x][y]

        d.drawLoading(50);
        ITiles_a = null;

        ITiles_b = null;

        d.drawLoading(55);
    }

    void loadMap(int nr) {
        // The same number is never reloaded. iMapLoaded is set before reading, so a failed read
        // still counts as loaded.
        if (iMapLoaded == nr) {
            return;
        }
        iMapLoaded = nr;
        is = this.getClass().getResourceAsStream("/level/" + nr + ".m1b");
        if (is == null) {
            System.out.println("Could not find map /level/" + nr + ".m1b    !!!!!!");
        }
        try {
            is.read(buffer, 0, 4);
            iMapTileWi = b2toS(buffer[0], buffer[1]);
            iMapTileHe = b2toS(buffer[2], buffer[3]);
            System.out.println("iMapTileWi=" + iMapTileWi + " iMapTileHe=" + iMapTileHe);
            int h, w;
            // One byte per tile, so tile indices are 0..255. The width must not exceed MAP_WIDTH
            // (buffer and map columns), and the height must not exceed MAP_HEIGHT.
            for (h = 0; h < iMapTileHe; h++) {
                is.read(buffer, 0, iMapTileWi);
                for (w = 0; w < iMapTileWi; w++) {
                    map[w][h] = b2toS(buffer[w], (byte) 0);
                }
            }
            System.out.println("Maptiles read.");
            is.read(buffer, 0, 2);
            // The object count is stored high byte first, unlike the two header sizes.
            short sNofObjects = b2toS(buffer[1], buffer[0]);
            iNofLayer1 = 0;
            // Three bytes per object become three shorts in sLayer1, so at most LAYER1_SIZE / 3 =
            // 200 objects fit.
            for (int i = 0; i < sNofObjects; i++) {
                is.read(buffer, 0, 3);
                sLayer1[iNofLayer1++] = b2toS(buffer[0], (byte) 0);
                sLayer1[iNofLayer1++] = b2toS(buffer[1], (byte) 0);
                sLayer1[iNofLayer1++] = (short) (b2toS(buffer[2], (byte) 0) - 89);
            }
        } catch (IOException e) {
            System.out.println("LoadMap Exception: " + e);
        }
        // iNofLayer1 counted shorts while loading, and dividing by 3 turns it into the object
        // count.
        iNofLayer1 /= 3;
    }

    void loadTileSet(int tileSet) {
        if (tileSetIndex == tileSet) {
            return;
        }
        tileSetIndex = tileSet;
        try {
            ITiles_a = Image.createImage("/gfx/Tiles" + tileSetIndex + "_a.png");
            ITiles_b = Image.createImage("/gfx/Tiles" + tileSetIndex + "_b.png");
        } catch (Exception e) {
            System.out.println("LoadTiles Exception: " + e);
        }
        iTilesTileWi = ITiles_a.getWidth() / iTileSize;
        // ITiles_a holds half the tile rows, hence the doubling. iYTileCut is the number of rows
        // per half.
        iTilesTileHe = ITiles_a.getHeight() * 2 / iTileSize;
        iYTileCut = iTilesTileHe / 2;
    }

    void paint(Graphics g, int xo, int yo) {
        g.setClip(xo, yo, PIXELWIDTH, PIXELHEIGHT);
        // The buffer wraps vertically. Both halves are drawn at the wrapped offset and again one
        // buffer height lower, so rows wrapped to the buffer top also appear below.
        g.drawImage(IBack_a, xo - ((iMapXTilePos % iTileWi) * iTileSize + iMapDXPos), yo - ((iMapYTilePos % iTileHe) * iTileSize + iMapDYPos), 0);
        g.drawImage(IBack_b, xo - ((iMapXTilePos % iTileWi) * iTileSize + iMapDXPos), yo - ((iMapYTilePos % iTileHe) * iTileSize + iMapDYPos) + iYCut, 0);
        g.drawImage(IBack_a, xo - ((iMapXTilePos % iTileWi) * iTileSize + iMapDXPos), yo - ((iMapYTilePos % iTileHe) * iTileSize + iMapDYPos) + iScrollHe, 0);
        g.drawImage(IBack_b, xo - ((iMapXTilePos % iTileWi) * iTileSize + iMapDXPos), yo - ((iMapYTilePos % iTileHe) * iTileSize + iMapDYPos) + iScrollHe + iYCut, 0);

    }

    void setScrollerPos(int iXPos, int iYPos) {     //position in pixels
        int h, w;
        iMapDXPos = iXPos % iTileSize; // pixel part only when moving
        iMapDYPos = iYPos % iTileSize; // pixel part only when moving
        // Tile positions give the map cell at the top-left corner, and the D values give the pixel
        // offset into it. For example, 37 with 16-pixel tiles is tile 2, offset 5.
        iMapXTilePos = iXPos / iTileSize; // margin left to show (tile units)
        iMapYTilePos = iYPos / iTileSize; // margin top to show (tile units)

        mapXTilePos = iXPos / iTileSize;
        mapYTilePos = iYPos / iTileSize;

        int iScrollTileYPos;
        iScrollTileYPos = mapYTilePos % iTileHe;
        // Full redraw: map cell (x, y) goes to buffer slot (x % iTileWi, y % iTileHe). The window
        // must fit inside the map, with x + iTileWi <= MAP_WIDTH and y + iTileHe <= MAP_HEIGHT.
        for (h = 0; h < iTileHe; h++) {
            int iScrollTileXPos;
            iScrollTileXPos = mapXTilePos % iTileWi;
            for (w = 0; w < iTileWi; w++) {
                drawTile(iScrollTileXPos, iScrollTileYPos, map[w + iMapXTilePos][h + iMapYTilePos]);       // map[][] is indexed map[x][y]
                iScrollTileXPos++;
                iScrollTileXPos %= iTileWi;
            }
            iScrollTileYPos++;
            iScrollTileYPos %= iTileHe;
        }
    }

    void up(int iUp) {
        // Each time the pixel offset drops below zero, the row above is drawn into the wrapped
        // slot. For example, offset 4, tile 16, iUp 6 gives offset 14 and one new row.
        iMapDYPos -= iUp;
        while (iMapDYPos < 0) {
            iMapDYPos += iTileSize;
            // At the map top the offset is clamped to 0 and scrolling stops.
            if (iMapYTilePos > 0) {
                int x = iMapXTilePos % iTileWi;
                // iMapYTilePos is at least 1 here, so the modulo is never negative.
                int y = (iMapYTilePos - 1) % iTileHe;
                for (int t = 0; t < iTileWi; t++) {
                    drawTile(x, y, map[iMapXTilePos + t][iMapYTilePos - 1]);       // map[][] is indexed map[x][y]

                    x++;
                    x %= iTileWi;
                }
                iMapYTilePos--;
            } else {
                iMapDYPos = 0;
                break;
            }
        }
    }
}
