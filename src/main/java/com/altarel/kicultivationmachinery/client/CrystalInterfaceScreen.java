/*
 * Draws and drives a container screen with three pages: a main page with the channel list, mode,
 * new, rename, delete and sharing buttons plus upgrade and inventory slots, a side-configuration
 * page, and a sharing page. The sidePage and sharePage flags choose the page, and every render and
 * input override checks them. Actions reach the server either as menu button ids through click or
 * as rename, delete and share payloads. One EditBox is reused: on the main page it mirrors the
 * selected channel's name, and on the sharing page it holds a player name.
 */
package com.altarel.kicultivationmachinery.client;

import com.altarel.kicultivationmachinery.MachineSavedData;
import com.altarel.kicultivationmachinery.menu.CrystalInterfaceMenu;
import com.altarel.kicultivationmachinery.network.ClientChannelNames;
import com.altarel.kicultivationmachinery.network.DeleteChannelPayload;
import com.altarel.kicultivationmachinery.network.RenameChannelPayload;
import com.altarel.kicultivationmachinery.network.ShareChannelPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class CrystalInterfaceScreen extends AbstractContainerScreen<CrystalInterfaceMenu> {
    /**
     * Colours are ARGB; the two panel fills use alpha F0, so they are slightly translucent while
     * the accents are opaque.
     */
    private static final int PANEL = 0xF0151821, INNER = 0xF01D2733, GOLD = 0xFFE4B653;
    private static final int CYAN = 0xFF45E7DC, TEXT = 0xFFE4ECF4, MUTED = 0xFF9EABBA, VIOLET = 0xFFB47AF4;
    /**
     * FACES and POS are parallel: entry i gives a face and the top-left corner of its tile on the
     * side page.
     */
    private static final Direction[] FACES = {Direction.UP, Direction.WEST, Direction.NORTH, Direction.EAST, Direction.DOWN, Direction.SOUTH};
    private static final int[][] POS = {{145, 45}, {91, 94}, {145, 94}, {199, 94}, {145, 143}, {199, 143}};

    private EditBox nameBox;
    private boolean sidePage, sharePage;
    /**
     * pendingDelete holds the channel id armed for deletion, with 0 meaning none. lastChannel
     * starts at -1 so the first syncName always loads a name. scroll is the list index shown in
     * the first of four rows.
     */
    private int pendingDelete, scroll, lastChannel = -1;
    /**
     * Wall-clock milliseconds after which an armed delete lapses.
     */
    private long deleteDeadline;

    public CrystalInterfaceScreen(CrystalInterfaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 326; imageHeight = 273; inventoryLabelX = 82; inventoryLabelY = 178;
    }

    @Override protected void init() {
        super.init();
        // The box is placed from leftPos and topPos, so it must be built after super.init has
        // computed them.
        nameBox = new EditBox(font, leftPos + 20, topPos + 146, 116, 18, Component.literal("Channel name"));
        nameBox.setMaxLength(24); nameBox.setTextColor(CYAN); nameBox.setBordered(true); addRenderableWidget(nameBox);
        syncName();
    }
    private void syncName() {
        // Skipped on the sharing page so a typed player name is not replaced. It only reloads when
        // the channel changes, so edits survive ticks. Channel 0 means none and gives an empty
        // box.
        if (!sharePage && nameBox != null && menu.channel() != lastChannel) {
            lastChannel = menu.channel();
            nameBox.setValue(lastChannel == 0 ? "" : ClientChannelNames.get(lastChannel));
        }
    }
    @Override protected void containerTick() {
        super.containerTick();
        syncName();
        // Disarms a pending delete once another channel is selected or the five-second window has
        // passed.
        if (menu.channel() != pendingDelete || System.currentTimeMillis() > deleteDeadline) pendingDelete = 0;
        // Clamps scroll when the list shrinks: with 6 channels the limit is 2, and if it drops to
        // 3 the scroll falls back to 0.
        scroll = Math.min(scroll, Math.max(0, ClientChannelNames.ids().size() - 4));
        nameBox.visible = !sidePage; nameBox.active = !sidePage;
    }
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        renderBackground(g, mouseX, mouseY, delta);
        // Set before super.render so the slots are hidden while a settings page is shown.
        menu.setSlotsVisible(!sidePage && !sharePage);
        super.render(g, mouseX, mouseY, delta);
        if (!sidePage && !sharePage) {
            // Over the delete button its tooltip replaces the usual item tooltip.
            if (inside(mouseX, mouseY, 242, 173, 76, 16)) g.renderTooltip(font, Component.literal(menu.ownsChannel() ? "Delete this channel. All interfaces disconnect; vault Ki is kept. Click twice to confirm." : "Only the channel owner can delete it."), mouseX, mouseY);
            else renderTooltip(g, mouseX, mouseY);
        }
    }
    @Override protected void renderBg(GuiGraphics g, float delta, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        // The inner fill is inset by 4 pixels, which leaves a frame of the panel colour.
        g.fill(x, y, x + imageWidth, y + imageHeight, PANEL); g.fill(x + 4, y + 4, x + imageWidth - 4, y + imageHeight - 4, INNER);
        outline(g, x, y, imageWidth, imageHeight, GOLD); tab(g, x, y);
        // The other pages draw only the frame and tab here; their content is drawn in
        // renderLabels.
        if (sidePage || sharePage) return;
        outline(g, x + 12, y + 40, 214, 135, VIOLET);
        // Draws up to four rows 22 pixels apart and stops at the first empty row. The selected
        // channel gets a cyan border.
        for (int i = 0; i < 4; i++) { int id = channelAt(i); if (id == 0) break; int y0 = y + 50 + i * 22; int border = id == menu.channel() ? CYAN : 0xFF657184; g.fill(x + 20, y0, x + 136, y0 + 18, 0xFF090D13); outline(g, x + 20, y0, 116, 18, border); }
        g.fill(x+148,y+50,x+218,y+74,0xFF090D13); outline(g,x+148,y+50,70,24,menu.outputMode()?GOLD:CYAN);
        g.fill(x+148,y+82,x+218,y+106,0xFF090D13); outline(g,x+148,y+82,70,24,VIOLET);
        g.fill(x+148,y+114,x+218,y+136,0xFF090D13); outline(g,x+148,y+114,70,22,CYAN);
        // Upgrade slot frames form a 2x2 grid with a 24-pixel pitch.
        outline(g,x+242,y+40,76,100,GOLD); for(int i=0;i<4;i++) drawSlot(g,x+257+(i%2)*24,y+61+(i/2)*24);
        for(int r=0;r<3;r++) for(int c=0;c<9;c++) drawSlot(g,x+81+c*18,y+189+r*18);
        // The hotbar row sits at 247, 4 pixels below the three 18-pixel inventory rows that start
        // at 189.
        for(int c=0;c<9;c++) drawSlot(g,x+81+c*18,y+247);
    }
    /**
     * Coordinates here are relative to the panel origin, unlike in renderBg.
     */
    @Override protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        if (sidePage) { sideLabels(g); return; }
        if (sharePage) { sharingLabels(g); return; }
        g.drawCenteredString(font, title, imageWidth/2, 9, GOLD);
        g.drawCenteredString(font, menu.kind().isCrossDimensional() ? "Infinite range · cross-dimensional" : "Range: "+menu.range()+" blocks · same dimension", imageWidth/2, 24, MUTED);
        for(int i=0;i<4;i++){int id=channelAt(i); if(id==0)break; g.drawString(font,fit(ClientChannelNames.get(id),106),25,55+i*22,id==menu.channel()?CYAN:TEXT,false);}
        g.drawCenteredString(font,menu.outputMode()?"OUTPUT":"INPUT",183,58,menu.outputMode()?GOLD:CYAN); g.drawCenteredString(font,"+ NEW",183,90,VIOLET); g.drawCenteredString(font,"SAVE NAME",183,121,CYAN);
        // The %,d format groups thousands, so a rate of 12500 shows as 12,500 Ki/t.
        g.drawString(font,"Direct transfer",148,144,TEXT,false); g.drawString(font,String.format("%,d Ki/t",menu.rate()),148,157,CYAN,false);
        g.drawCenteredString(font,"UPGRADES",280,45,GOLD); g.drawCenteredString(font,"x"+String.format("%.1f",menu.speedMultiplier()),280,112,CYAN); g.drawCenteredString(font,"No Ki storage",280,125,0xFF61E394);
        // The delete button reads CONFIRM only while the armed id equals the current, nonzero
        // channel.
        g.drawString(font,"Inventory",82,178,TEXT,false); button(g,242,148,76,22,"SHARING",VIOLET); button(g,242,173,76,16,pendingDelete==menu.channel()&&pendingDelete>0?"CONFIRM":"DELETE",menu.ownsChannel()?0xFFFF6B72:MUTED);
        if(ClientChannelNames.ids().isEmpty()) g.drawString(font,"Create a channel",24,76,MUTED,false);
    }
    private void sideLabels(GuiGraphics g) {
        g.drawCenteredString(font, "Side Configuration", imageWidth/2, 11, GOLD); g.drawCenteredString(font, "Choose which faces may move Ki", imageWidth/2, 25, MUTED);
        // Each tile shows the face name and its mode, with the border and mode text coloured by
        // the mode.
        for(int i=0;i<6;i++){Direction d=FACES[i]; MachineSavedData.SideMode m=menu.sideMode(d); int x=POS[i][0],y=POS[i][1]; g.fill(x,y,x+40,y+38,0xFF101722); outline(g,x,y,40,38,color(m)); g.drawCenteredString(font,name(d),x+20,y+7,TEXT); g.drawCenteredString(font,shortName(m),x+20,y+22,color(m));}
        toggle(g,65,224,"Auto Input",menu.autoInput()); toggle(g,173,224,"Auto Output",menu.autoOutput());
    }
    /**
     * Checks run top-down and the first match consumes the click. On the settings pages, clicks
     * other than the left button are swallowed.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) {
        if ((sidePage || sharePage) && button != 0) return true;
        if (!sidePage && !sharePage && button == 0 && inside(mx,my,242,173,76,16)) { confirmDelete(); return true; }
        // On the sharing page the tab returns to the main page, and lastChannel -1 makes syncName
        // reload the channel name over the player name. On other pages it toggles the side page.
        if (button == 0 && inside(mx,my,299,8,18,18)) { if (sharePage) { sharePage = false; lastChannel = -1; syncName(); } else sidePage = !sidePage; nameBox.visible = !sidePage; return true; }
        // Any other left click on the sharing page goes to the name box and focuses it, and
        // returns true so nothing behind the page reacts. Disconnect also leaves the page and
        // forces the name to reload.
        if (sharePage && button == 0) { if (inside(mx,my,148,144,70,24)) { share(true); return true; } if (inside(mx,my,242,144,76,24)) { share(false); return true; } if (inside(mx,my,20,108,116,22)) { click(1003); return true; } if (inside(mx,my,148,108,170,22)) { click(1002); sharePage = false; lastChannel = -1; return true; } nameBox.mouseClicked(mx,my,button); setFocused(nameBox); return true; }
        // Opening the sharing page clears the box so it can take a player name.
        if (!sidePage && button == 0 && inside(mx,my,242,148,76,22)) { sharePage = true; nameBox.setValue(""); return true; }
        // Face tiles send 40 plus the Direction ordinal, so UP (ordinal 1) sends 41. The toggles
        // send 60 and 61, and every other left click on this page is swallowed.
        if (sidePage && button == 0) { for (int i = 0; i < 6; i++) if (inside(mx,my,POS[i][0],POS[i][1],40,38)) { click(40 + FACES[i].ordinal()); return true; } if (inside(mx,my,65,224,88,22)) { click(60); return true; } if (inside(mx,my,173,224,88,22)) { click(61); return true; } return true; }
        if (button == 0 && inside(mx,my,148,50,70,24)) { click(1001); return true; }
        if (button == 0 && inside(mx,my,148,82,70,24)) { click(1000); return true; }
        if (button == 0 && inside(mx,my,148,114,70,22)) { saveName(); return true; }
        // A row sends 2000 plus its channel id, so channel 7 sends 2007. lastChannel is reset so
        // the box shows the new name.
        if (button == 0) for (int i = 0; i < 4; i++) { int id=channelAt(i); if (id > 0 && inside(mx,my,20,50+i*22,116,18)) { click(2000+id); lastChannel = -1; return true; } }
        return super.mouseClicked(mx,my,button);
    }
    /**
     * Drags and releases are swallowed on the settings pages so hidden slots cannot be used.
     */
    @Override public boolean mouseDragged(double mx, double my, int button, double dx, double dy) { return sidePage || sharePage || super.mouseDragged(mx,my,button,dx,dy); }
    @Override public boolean mouseReleased(double mx, double my, int button) { return sidePage || sharePage || super.mouseReleased(mx,my,button); }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        // On the side page only Escape passes through, so the screen can still close.
        if (sidePage && key != GLFW.GLFW_KEY_ESCAPE) return true;
        // While the box has focus it takes every key, so typing cannot trigger screen shortcuts.
        // Enter saves and Escape only drops focus instead of closing the screen.
        if (nameBox != null && nameBox.isFocused()) { if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { saveName(); return true; } if (key == GLFW.GLFW_KEY_ESCAPE) { setFocused(null); nameBox.setFocused(false); return true; } nameBox.keyPressed(key,scan,mods); return true; }
        return super.keyPressed(key,scan,mods);
    }
    @Override public boolean charTyped(char c, int mods) { if (nameBox != null && nameBox.isFocused()) return nameBox.charTyped(c,mods); return super.charTyped(c,mods); }
    // Deletion needs a second click on the same channel within five seconds.
    private void confirmDelete() {
        if (!menu.ownsChannel() || menu.channel() == 0) return;
        // The second click sends the delete and disarms; any other click arms the current channel
        // for five seconds.
        if (pendingDelete == menu.channel() && System.currentTimeMillis() <= deleteDeadline) { PacketDistributor.sendToServer(new DeleteChannelPayload(menu.containerId, pendingDelete)); pendingDelete = 0; }
        else { pendingDelete = menu.channel(); deleteDeadline = System.currentTimeMillis() + 5000L; }
    }
    private void saveName() {
        // On the sharing page, Enter grants access instead of renaming.
        if (sharePage) { share(true); return; }
        if (nameBox != null && menu.channel() > 0) PacketDistributor.sendToServer(new RenameChannelPayload(menu.channel(), nameBox.getValue()));
    }
    @Override public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // Scrolling up (positive vertical) lowers scroll by one row per notch, clamped to between
        // 0 and size minus 4.
        if (!sidePage && !sharePage && inside(mx,my,12,40,214,135)) { scroll = Math.clamp(scroll - (int) Math.signum(vertical), 0, Math.max(0, ClientChannelNames.ids().size()-4)); return true; }
        return super.mouseScrolled(mx,my,horizontal,vertical);
    }
    /**
     * Skipping slot drawing keeps items off the settings pages.
     */
    @Override protected void renderSlot(GuiGraphics g, Slot slot) { if (!sidePage && !sharePage) super.renderSlot(g, slot); }

    private void toggle(GuiGraphics g,int x,int y,String name,boolean on){int c=on?0xFF55D66B:0xFFFF5353;g.fill(x,y,x+88,y+22,0xFF101722);outline(g,x,y,88,22,c);g.drawCenteredString(font,name,x+44,y+4,TEXT);g.drawCenteredString(font,on?"ENABLED":"DISABLED",x+44,y+13,c);}
    private void tab(GuiGraphics g,int x,int y){g.fill(x+299,y+8,x+317,y+26,0xFF101722);outline(g,x+299,y+8,18,18,CYAN);g.drawCenteredString(font,sidePage||sharePage?"<":"#",x+308,y+13,TEXT);}
    /**
     * Returns 0 past the end of the list, and callers treat 0 as the end of the rows.
     */
    private int channelAt(int row){List<Integer> ids=ClientChannelNames.ids();int index=scroll+row;return index >= 0 && index < ids.size() ? ids.get(index) : 0;}
    /**
     * The trimmed name must be 1 to 16 letters, digits or underscores; otherwise nothing is sent.
     */
    private void share(boolean allow){String name=nameBox.getValue().trim();if(menu.channel()>0&&name.matches("[A-Za-z0-9_]{1,16}"))PacketDistributor.sendToServer(new ShareChannelPayload(name,allow));}
    private void button(GuiGraphics g,int x,int y,int width,int height,String label,int color){g.fill(x,y,x+width,y+height,0xFF101722);outline(g,x,y,width,height,color);g.drawCenteredString(font,label,x+width/2,y+(height-8)/2,color);}
    private void sharingLabels(GuiGraphics g){g.drawCenteredString(font,"Channel Sharing",163,12,GOLD);g.drawCenteredString(font,menu.channel()==0?"No channel selected":fit(ClientChannelNames.get(menu.channel()),260),163,34,CYAN);g.drawString(font,"Only the owner can change the channel team.",20,58,TEXT,false);g.drawString(font,"Members select it on their own interfaces.",20,74,MUTED,false);button(g,20,108,116,22,"LIST MEMBERS",CYAN);button(g,148,108,170,22,"DISCONNECT",GOLD);button(g,148,144,70,24,"SHARE",CYAN);button(g,242,144,76,24,"REVOKE",VIOLET);g.drawString(font,"Minecraft name",20,134,MUTED,false);g.drawString(font,"The player must be online to grant access.",20,189,MUTED,false);g.drawString(font,"Revoking access stops their interfaces.",20,205,MUTED,false);g.drawString(font,"Disconnecting never deletes stored Ki.",20,229,MUTED,false);}
    /**
     * Drops trailing characters until the text plus an ellipsis fits, keeping at least one
     * character.
     */
    private String fit(String s,int w){if(font.width(s)<=w)return s;while(s.length()>1&&font.width(s+"…")>w)s=s.substring(0,s.length()-1);return s+"…";}
    // Sends a menu button id to the server-side menu.
    private void click(int id){if(minecraft!=null&&minecraft.gameMode!=null)minecraft.gameMode.handleInventoryButtonClick(menu.containerId,id);}
    /**
     * The test is half-open and relative to the panel, so x 242 with width 76 covers 242 up to
     * 317.
     */
    private boolean inside(double mx,double my,int x,int y,int w,int h){double lx=mx-leftPos,ly=my-topPos;return lx>=x&&lx<x+w&&ly>=y&&ly<y+h;}
    /**
     * name turns the lowercase direction name into a label, so north becomes North.
     */
    @SuppressWarnings("unused")private static String compact(long v){if(v>=1_000_000_000)return String.format("%.1fB",v/1e9);if(v>=1_000_000)return String.format("%.1fM",v/1e6);if(v>=1_000)return String.format("%.1fk",v/1e3);return Long.toString(v);}    private static String name(Direction d){String s=d.getName();return Character.toUpperCase(s.charAt(0))+s.substring(1);}
    private static String shortName(MachineSavedData.SideMode m){return switch(m){case OFF->"OFF";case INPUT->"IN";case OUTPUT->"OUT";case BOTH->"BOTH";};}
    /**
     * Side-page borders and mode text use these colours, so each mode's tile and label match.
     */
    private static int color(MachineSavedData.SideMode m){return switch(m){case OFF->0xFF657184;case INPUT->0xFF55D66B;case OUTPUT->0xFFFFA552;case BOTH->0xFF45E7DC;};}
    private static void drawSlot(GuiGraphics g,int x,int y){g.fill(x,y,x+20,y+20,0xFF080C12);outline(g,x,y,20,20,0xFF657184);}
    /**
     * Draws four 1-pixel edges; the top and bottom span the full width and the sides the full
     * height.
     */
    private static void outline(GuiGraphics g,int x,int y,int w,int h,int c){g.fill(x,y,x+w,y+1,c);g.fill(x,y+h-1,x+w,y+h,c);g.fill(x,y,x+1,y+h,c);g.fill(x+w-1,y,x+w,y+h,c);}
}
