/*
 * Shows a full-screen menu for viewing or entering a user number and code and for uploading the
 * best score to an online service, with one screen per value of state. keyPressed moves between
 * the screens and performs the upload synchronously inside the key event. beginUpload stores the
 * score values and starts a thread that runs run, which updates the menu and repaints about every
 * 100 ms until the thread field no longer names it.
 */
package unnamed;

import Burst.Burst_Series60.Burst_Midlet;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreUploadCanvas extends FullCanvas implements Runnable {
    
    /**
     * savedUser and savedCode prefill the fields shown on the view screen, while gameCode and
     * gameId go unchanged into the upload request. layout 1 sizes for up to 128 by 128, layout 2
     * for up to 176 by 208, and any other value for up to 96 by 65, each clamped to the canvas.
     */
    public ScoreUploadCanvas(Burst_Midlet midlet, String savedUser, String savedCode, String gameCode, String gameId, Image headerImage, int layout) {
        state = 0;
        thread = null;
        this.midlet = midlet;
        this.headerImage = headerImage;
        layoutMode = layout;
        userId = savedUser;
        pinCode = savedCode;
        accountKey = gameCode;
        this.gameId = gameId;
        selectedField = 0;
        centerX = getWidth() / 2;
        switch (layoutMode) {
        case 1:
            menuWidth = getWidth() <= 128 ? getWidth() : 128;
            menuHeight = getHeight() <= 128 ? getHeight() : 128;
            // Each layout also sets textStartY, the line spacing lineHeight and the position of
            // the User and Code lines (targetX, targetY) used by paint.
            menu = new MenuList(getWidth() / 2 - 64 + 0, 0 + 40, menuWidth, menuHeight - 34, 25, false);
            menu.drawFrame = true;
            textY = textStartY = 40;
            lineHeight = 10;
            targetY = 78;
            targetX = centerX - 48;
            break;

        case 2:
            menuWidth = getWidth() <= 176 ? getWidth() : 176;
            menuHeight = getHeight() <= 208 ? getHeight() : 208;
            menu = new MenuList(getWidth() / 2 - 35 - 35 + 0, 0 + 50, menuWidth - 36, menuHeight - 34, 30, false);
            menu.drawFrame = true;
            textY = textStartY = 50;
            lineHeight = 14;
            targetY = 95;
            targetX = centerX - 48;
            break;

        default:
            menuWidth = getWidth() <= 96 ? getWidth() : 96;
            menuHeight = getHeight() <= 65 ? getHeight() : 65;
            menu = new MenuList(getWidth() / 2 - 48 + 0, 0 + 26, menuWidth, menuHeight - 34, 40, false);
            menu.drawFrame = false;
            textY = textStartY = 2;
            lineHeight = 10;
            targetY = 43;
            targetX = centerX - 48;
            break;
        }
        // keyPressed switches on these item ids. Ids 1 to 4 open the screen with the same state
        // number, and 5 closes the settings through the midlet.
        menu.addItem("View", 1);
        menu.addItem("Change", 2);
        menu.addItem("Upload", 3);
        menu.addItem("Information", 4);
        menu.addItem("Return", 5);
        menu.highlightColor = 0x69a9ff;
        menu.leftMargin = 64;
        menu.textWidth = 102;
        menu.select(0);
        // full-screen quad used as a translucent backdrop for the text screens
        polyX[0] = 0;
        polyX[1] = getWidth();
        polyX[2] = polyX[1];
        polyX[3] = 0;
        polyY[0] = 0;
        polyY[1] = 0;
        polyY[2] = getHeight();
        polyY[3] = getHeight();
    }

    public final void paint(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        if (layoutMode == 2) {
            g.setColor(0x4989ff);
        } else {
            g.setColor(0x4989ff);
        }
        g.fillRect(0, 0, getWidth(), getHeight());
        if (headerImage != null) {
            // Anchor 17 is TOP | HCENTER, so the header and the message lines are centred, while
            // 20 (TOP | LEFT) places the User and Code lines.
            g.drawImage(headerImage, centerX, layoutMode != 2 ? 0 : 6, 17);
        }
        // textY is reset on every paint because the message cases advance it line by line.
        textY = textStartY;
        if (state != 0 && layoutMode != 2) {
            // The colour is ARGB with alpha 0xaa and dims everything drawn so far. The menu screen
            // and layout 2 skip it.
            dg.fillPolygon(polyX, 0, polyY, 0, 4, 0xaa6080b0);
        }
        g.setFont(textFont);
        switch (state) {
        case 0:
            menu.paint(g);
            break;

        case 1:
            g.setColor(0);
            g.drawString("These are your", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("current scores.example", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("settings", centerX, textY, 17);
            g.setColor(0xffffff);
            g.drawString((new StringBuffer()).append("User: ").append(userId).toString(), targetX, targetY, 20);
            g.drawString((new StringBuffer()).append("Code: ").append(pinCode).toString(), targetX, targetY + lineHeight, 20);
            break;

        case 2:
            g.setColor(0);
            g.drawString("Use the number", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("keys to enter", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("* to confirm", centerX, textY, 17);
            // The field being edited is drawn white and the other one grey.
            if (selectedField == 0) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0xbbbbbb);
            }
            g.drawString((new StringBuffer()).append("User: ").append(userId).toString(), targetX, targetY, 20);
            if (selectedField == 1) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0xbbbbbb);
            }
            g.drawString((new StringBuffer()).append("Code: ").append(pinCode).toString(), targetX, targetY + lineHeight, 20);
            break;

        case 3:
            g.setColor(0xf0f0f0);
            textY += lineHeight * 2;
            g.drawString("Communicating", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("with scores.example", centerX, textY, 17);
            break;

        case 4:
            g.setColor(0);
            g.drawString("For more info on", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("our online high", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("score system visit", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("http://scores.example", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("/highscore", centerX, textY, 17);
            break;

        case 5:
            g.setColor(0xf0f0f0);
            textY += lineHeight * 2;
            g.drawString("Your highest score", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("has been uploaded!", centerX, textY, 17);
            break;

        case 6:
            g.setColor(0xf0f0f0);
            g.drawString("There has been", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("an error while", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("uploading your", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("score.", centerX, textY, 17);
            break;

        case 7:
            g.setColor(0xf0f0f0);
            g.drawString("A timeout occurred", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("while connecting", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("to uploading", centerX, textY, 17);
            textY += lineHeight;
            g.drawString("your score.", centerX, textY, 17);
            break;

        default:
            break;
        }
    }

    public final void updateMenu() {
        if (menu != null) {
            menu.update();
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (state) {
        case 0:
            if (gameAction == UP) {
                if (menu != null) {
                    menu.moveUp();
                }
                break;
            }
            if (gameAction == DOWN) {
                if (menu != null) {
                    menu.moveDown();
                }
                break;
            }
            // Besides fire, left and right, several raw key codes also select the highlighted
            // item.
            if (gameAction == FIRE || gameAction == LEFT || gameAction == RIGHT || keyCode == -3 || keyCode == -4 || keyCode == 2 || keyCode == 5 || keyCode == -6 || keyCode == -7) {
                switch (menu.getSelectedId()) {
                case 1:
                    state = 1;
                    break;

                case 2:
                    state = 2;
                    userId = "";
                    pinCode = "";
                    selectedField = 0;
                    break;

                case 3:
                    state = 3;
                    // Painting the waiting screen now matters, because the request below blocks
                    // this key handler until it returns.
                    repaint();
                    serviceRepaints();
                    // An empty field skips the request and shows the error screen.
                    if (userId.length() < 1 || pinCode.length() < 1) {
                        state = 6;
                        break;
                    }
                    try {
                        String platform = "Unknown";
                        if (System.getProperty("microedition.platform") != null) {
                            platform = System.getProperty("microedition.platform");
                        }
                        // Both fields are parsed as integers and zero-padded, the user number to 8
                        // digits and the code to 4: "123" becomes "00000123" and "7" becomes
                        // "0007". The score values go in the order score, level, capacity, offset,
                        // and the platform property, or "Unknown", is passed with the service
                        // host.
                        uploadResult = MathUtil.httpGet(RmsStorage.buildCode(accountKey, gameId, "", NumberPadder.padNumber(Integer.valueOf(userId).intValue(), 8), NumberPadder.padNumber(Integer.valueOf(pinCode).intValue(), 4), maxScore, maxLevel, capacity, offset), platform, MathUtil.serviceHost);
                        // Only a reply equal to "1000" counts as success, and any other reply
                        // shows the error screen.
                        if (uploadResult.compareTo("1000") == 0) {
                            state = 5;
                            break;
                        }
                        state = 6;
                    } catch (Exception e) {
                        // Any exception, not only a timeout, leads to screen 7, and the exception
                        // class is logged.
                        uploadResult = (new StringBuffer()).append("Exception! ").append(e.getClass()).toString();
                        System.out.println((new StringBuffer()).append("Exception occurred: ").append(uploadResult).toString());
                        state = 7;
                    }
                    break;

                case 4:
                    state = 4;
                    break;

                case 5:
                    midlet.g4mesSettingsClose();
                    break;
                }
            }
            break;

        case 1:
            // Any key leaves the view screen.
            state = 0;
            break;

        case 2:
            System.out.println((new StringBuffer()).append("Keycode = ").append(keyCode).toString());
            // KEY_NUM0 to KEY_NUM9 equal the character codes of '0' to '9', so the cast appends
            // the digit typed.
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                if (selectedField == 0) {
                    userId = (new StringBuffer()).append(userId).append((char)keyCode).toString();
                    // The user number takes at most 8 digits, and the eighth moves editing to the
                    // code. Editing returns to the user field only through Change.
                    if (userId.length() == 8) {
                        selectedField = 1;
                    }
                    break;
                }
                // Digits past the fourth in the code are ignored.
                if (pinCode.length() < 4) {
                    pinCode = (new StringBuffer()).append(pinCode).append((char)keyCode).toString();
                }
            }
            // Star confirms: the first press moves to the code field, and the second returns to
            // the menu with both values kept.
            if (keyCode == KEY_STAR) {
                if (selectedField == 0) {
                    selectedField = 1;
                } else {
                    state = 0;
                }
            } else if (keyCode == KEY_POUND) {
                // Pound deletes the last digit of the field being edited, and on a one-digit or
                // empty field it leaves an empty string.
                if (selectedField == 0) {
                    if (userId.length() > 1) {
                        userId = userId.substring(0, userId.length() - 1);
                    } else {
                        userId = "";
                    }
                } else if (pinCode.length() > 1) {
                    pinCode = pinCode.substring(0, pinCode.length() - 1);
                } else {
                    pinCode = "";
                }
            }
            break;

        case 5:
        case 6:
        case 7:
            // The result screens reset the menu selection with select(5), then share the
            // return-to-menu step with the information screen.
            if (menu != null) {
                menu.select(5);
            }
            // fall through

        case 4:
            state = 0;
            break;

        // Keys are ignored while state is 3. The state holds that value only during the request in
        // the Upload branch.
        case 3:
        default:
            break;
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Loops while the thread field still names this thread, so stopUpload, or a second
     * beginUpload, ends it after the current frame. An interrupt during the wait also ends it.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();
        long sleepTime;
        try {
            while (currentThread == thread) {
                long startTime = System.currentTimeMillis();
                updateMenu();
                if (isShown()) {
                    repaint();
                    serviceRepaints();
                }
                // aim for one frame every 100 ms
                if ((sleepTime = System.currentTimeMillis() - startTime) < 100L) {
                    // Only the rest of the 100 ms is waited: a 30 ms frame waits 70 ms, and a
                    // frame of 100 ms or more only yields. wait needs the monitor of this, which
                    // beginUpload and stopUpload also hold.
                    synchronized (this) {
                        wait(100L - sleepTime);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException e) {
            return;
        }
    }

    /**
     * The parameters arrive as score, level, offset, capacity and are kept as text for the request
     * in keyPressed. Every call starts a new thread, and the previous loop stops once it sees the
     * field changed.
     */
    public final synchronized void beginUpload(String maxScore, String maxLevel, String offset, String capacity) {
        this.maxScore = maxScore;
        this.maxLevel = maxLevel;
        this.offset = offset;
        this.capacity = capacity;
        thread = new Thread(this);
        thread.start();
    }

    public final synchronized void stopUpload() {
        thread = null;
    }

    private static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The field is volatile so the loop in run sees the change made by stopUpload on another
     * thread.
     */
    private volatile Thread thread = null;
    private Burst_Midlet midlet = null;
    private Image headerImage = null;
    /**
     * 0 menu, 1 view, 2 edit, 3 uploading, 4 information, 5 success, 6 error, 7 timeout.
     */
    private int state = 0;
    private int layoutMode = 0;
    /**
     * 0 while the user number is being edited, 1 while the code is.
     */
    private int selectedField = 0;
    public String userId = "";
    public String pinCode = "";
    private String accountKey = "";
    private String gameId = "";
    private String maxScore = "";
    private String maxLevel = "";
    private String capacity = "";
    private String offset = "";
    private MenuList menu;
    private int polyX[] = {
        0, 0, 0, 0
    };
    private int polyY[] = {
        0, 0, 0, 0
    };
    private int menuWidth;
    private int menuHeight;
    private int targetY;
    private int lineHeight;
    private int textStartY;
    private int textY;
    private int targetX;
    private String uploadResult;
    private int centerX;
}
