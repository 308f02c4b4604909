/*
 * Runs the whole app in one activity. A stack of {screen name, argument} pairs decides what shows.
 * render either shows Lock's screen or builds the top entry by name into the upper host and a
 * three-tab bar into the lower one. open, back, goTab and refresh change the stack and rebuild
 * from scratch, so screens read shared state such as store, ui, now and pendingPhoto while they
 * are built. Permission, camera, gallery and document-picker flows start in public helpers and
 * finish in onRequestPermissionsResult or onActivityResult, which write files or data and then
 * re-render.
 */
package com.cyranex.masrofy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Created in onCreate before theming and Ui, both of which read it; a restored backup replaces
     * its data object wholesale.
     */
    public Store store;
    public Ui ui;
    /**
     * Reset at the start of every render, so all views built in one pass share a single timestamp.
     */
    public long now = System.currentTimeMillis();
    /**
     * Navigation history, with the last entry shown. It is never empty after onCreate: back
     * finishes the activity instead of removing the root entry, and goTab clears the stack then
     * adds one entry.
     */
    private final ArrayList<String[]> stack = new ArrayList<>();
    public static final String URL_UPDATES = "https://cyranex-7rn.pages.dev";

    /**
     * contentHost is filled through buildScreen or Lock.screen, and navHost through buildNav;
     * render empties both before every rebuild.
     */
    private FrameLayout contentHost, navHost;

    @Override protected void onCreate(Bundle b){
        super.onCreate(b);
        if(b != null) pendingPhotoFile = b.getString("photoFile");
        store = new Store(this);
        // Runs before Ui is built and before any Theme colour is read, so the first frame already
        // uses the chosen palette.
        applyThemeMode();
        ui = new Ui(this, store);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.setBackgroundColor(Theme.bg());
        contentHost = new FrameLayout(this);
        contentHost.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Height 0 with weight 1 lets the content take all height the tab bar leaves free.
        root.addView(contentHost, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        navHost = new FrameLayout(this);
        root.addView(navHost, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Seeds the root home entry so render always finds a top entry.
        stack.add(new String[]{"home", null});
        render();
    }

    // themes: 1 dark, 2 light, otherwise follow the system night mode
    public void applyThemeMode(){
        int m = store.data.settings.theme;
        if(m == 1) Theme.dark = true;
        else if(m == 2) Theme.dark = false;
        else Theme.dark = (getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        getWindow().setStatusBarColor(Theme.bg());
        getWindow().setNavigationBarColor(Theme.nav());
        // status-bar icons follow the theme brightness
        View decor = getWindow().getDecorView();
        // Read-modify-write keeps the other system UI flags and toggles only the light-status-bar
        // bit; a dark theme clears it so the icons draw light on the dark bar.
        int f = decor.getSystemUiVisibility();
        if(Theme.dark) f &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else f |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(f);
    }

    /**
     * sub reaches the screen builder unchanged; for example, open("jamaeyaDetail", id) ends in
     * ScreenGroups.jamaeyaDetail(this, id).
     */
    public void open(String s, String sub){ stack.add(new String[]{s, sub}); render(); }
    /**
     * With only the root entry left, back closes the activity rather than emptying the stack,
     * which render could not index.
     */
    public void back(){ if(stack.size() > 1){ stack.remove(stack.size()-1); render(); } else finish(); }
    public void refresh(){ render(); }
    @Override public void onBackPressed(){ back(); }

    private void render(){
        now = System.currentTimeMillis();
        // While a lock is set and not yet opened, the lock screen replaces everything and the tab
        // bar is removed. The stack is kept and shows again on the first render after Lock.open
        // becomes true.
        if(Lock.isSet(store.data) && !Lock.open){
            contentHost.removeAllViews();
            contentHost.addView(Lock.screen(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            navHost.removeAllViews();
            return;
        }
        String[] top = stack.get(stack.size()-1);
        View scr = buildScreen(top[0], top[1]);
        contentHost.removeAllViews();
        contentHost.addView(scr, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        navHost.removeAllViews();
        // The tab bar gets the top screen name only to decide which tab to highlight.
        navHost.addView(buildNav(top[0]));
    }

    /**
     * Maps a name to its builder by plain string comparison. Any unmatched name, including "home",
     * falls through to the home screen, so a new screen needs its own branch here.
     */
    private View buildScreen(String s, String sub){
        if(s.equals("add")) return ScreenAdd.build(this, sub);
        if(s.equals("wallets")) return ScreenMoney.wallets(this);
        if(s.equals("commitments")) return ScreenMoney.commitments(this);
        if(s.equals("jamaeya")) return ScreenGroups.jamaeyat(this);
        if(s.equals("jamaeyaDetail")) return ScreenGroups.jamaeyaDetail(this, sub);
        if(s.equals("occasions")) return ScreenGroups.occasions(this);
        if(s.equals("occasionDetail")) return ScreenGroups.occasionDetail(this, sub);
        if(s.equals("budget")) return ScreenBudget.build(this);
        if(s.equals("sms")) return ScreenSms.build(this);
        if(s.equals("subs")) return ScreenTools.subs(this);
        if(s.equals("buy")) return ScreenTools.buy(this);
        if(s.equals("goal")) return ScreenTools.goal(this);
        if(s.equals("settings")) return ScreenSettings.build(this);
        if(s.equals("all")) return ScreenAll.build(this);
        if(s.equals("report")) return ScreenReport.build(this);
        if(s.equals("house")) return ScreenHouse.house(this);
        if(s.equals("split")) return ScreenHouse.split(this);
        if(s.equals("data")) return ScreenData.build(this);
        if(s.equals("voice")) return ScreenVoice.build(this);
        if(s.equals("lock")) return Lock.screen(this);
        return ScreenHome.build(this);
    }

    /**
     * Title row shared by screens: a back arrow that pops the stack, the title, then an info
     * button only when infoLines is non-null.
     */
    public LinearLayout header(String title, final String[] infoLines){
        LinearLayout h = ui.row();
        h.setPadding(ui.dp(6), ui.dp(8), ui.dp(14), ui.dp(8));
        h.addView(ui.iconBtn("back", Theme.text(), 19f, new Runnable(){
            public void run(){ back(); }}));
        h.addView(ui.hspacer(4));
        h.addView(ui.tv(title, 18, Theme.text(), 800));
        h.addView(ui.flexSpacer());
        if(infoLines != null){
            h.addView(ui.iconBtn("info", Theme.muted(), 16f, new Runnable(){
                public void run(){ ui.info(title, infoLines); }}));
        }
        return h;
    }

    // -------------------- bottom nav --------------------
    private View buildNav(final String cur){
        LinearLayout nav = ui.row();
        nav.setBackgroundColor(Theme.nav());
        nav.setPadding(ui.dp(6), ui.dp(8), ui.dp(6), ui.dp(16));
        nav.addView(navItem("wallet","الشهر", cur.equals("home"), new Runnable(){
            public void run(){ goTab("home"); }}), ui.lpWeight(1));
        nav.addView(navItem("people","الجمعية", cur.equals("jamaeya"), new Runnable(){
            public void run(){ goTab("jamaeya"); }}), ui.lpWeight(1));
        nav.addView(navItem("lines","الالتزامات", cur.equals("commitments"), new Runnable(){
            public void run(){ goTab("commitments"); }}), ui.lpWeight(1));
        return nav;
    }
    // main tab = reset stack (no deep back-history)
    private void goTab(String tab){
        // After a tab switch only one entry remains, so the next back closes the activity.
        stack.clear(); stack.add(new String[]{tab, null}); render();
    }
    private View navItem(String icon, String label, boolean on, Runnable go){
        LinearLayout c = ui.col();
        c.setGravity(Gravity.CENTER_HORIZONTAL);
        c.setPadding(ui.dp(4), ui.dp(4), ui.dp(4), ui.dp(3));
        // The active tab uses the green colour and weight 700; the others use muted colour and
        // weight 500.
        int col = on ? Theme.green() : Theme.muted();
        IconView ic = new IconView(this, icon, col);
        c.addView(ic, ui.lp(ui.dp(21), ui.dp(21)));
        c.addView(ui.tv(label, 10.5f, col, on ? 700 : 500));
        ui.click(c, go);
        return c;
    }

    // -------------------- permissions and photo helpers --------------------
    public static final int REQ_SMS = 42;
    public static final int REQ_MIC = 43;
    public boolean hasSms(){
        // Any exception from the check counts as not granted.
        try{ return checkSelfPermission(android.Manifest.permission.READ_SMS)
            == android.content.pm.PackageManager.PERMISSION_GRANTED; }catch(Throwable t){ return false; }
    }
    public void askSms(){
        try{ requestPermissions(new String[]{android.Manifest.permission.READ_SMS}, REQ_SMS); }catch(Throwable t){}
    }
    /**
     * Both results reset the related screen and re-render whatever the user chose, leaving that
     * screen to re-check hasSms or hasMic.
     */
    @Override public void onRequestPermissionsResult(int code, String[] p, int[] g){
        super.onRequestPermissionsResult(code, p, g);
        if(code == REQ_SMS){ ScreenSms.reset(); render(); }
        if(code == REQ_MIC){ ScreenVoice.reset(); render(); }
    }

    public static final int REQ_PHOTO = 81;
    public static final int REQ_PICK_PHOTO = 82;
    /**
     * Static, so the chosen photo path outlives this activity instance. It is set only after a
     * capture or pick succeeds and is read by screens on the next render.
     */
    public static String pendingPhoto = null;
    /**
     * Absolute path the camera was told to write to, kept until onActivityResult checks that the
     * file exists, and carried in the saved state when the system recreates the activity meanwhile.
     */
    private String pendingPhotoFile = null;
    @Override protected void onSaveInstanceState(Bundle o){ super.onSaveInstanceState(o); o.putString("photoFile", pendingPhotoFile); }

    public void takePhoto(){
        try{
            // The name is "r" plus the current millisecond count, so each capture gets its own
            // file in the receipts folder.
            File f = new File(PhotoProvider.dir(this), "r" + System.currentTimeMillis() + ".jpg");
            // The camera app writes through PhotoProvider's content URI, granted read and write by
            // the flags below, because the receipts folder is in app-private storage.
            android.net.Uri uri = PhotoProvider.uriFor(f);
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Recorded just before launching; if no camera activity resolves, the throw lands in
            // the toast below.
            pendingPhotoFile = f.getAbsolutePath();
            startActivityForResult(i, REQ_PHOTO);
        } catch(Throwable t){ ui.toast("مفيش كاميرا على التليفون ده"); }
    }

    public void pickPhoto(){
        try{
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*"); i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(i, REQ_PICK_PHOTO);
        } catch(Throwable t){ ui.toast("مفيش صور على التليفون ده"); }
    }

    // -------------------- backup / restore (Storage Access Framework) --------------------
    public static final int REQ_SAVE_BACKUP = 71;
    public static final int REQ_OPEN_BACKUP = 72;
    public static final int REQ_SAVE_CSV = 73;

    public static final int REQ_SAVE_HOUSE = 74;
    public static final int REQ_OPEN_HOUSE = 75;

    public boolean hasMic(){
        try{ return checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
            == android.content.pm.PackageManager.PERMISSION_GRANTED; }catch(Throwable t){ return false; }
    }
    public void askMic(){
        try{ requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, REQ_MIC); }catch(Throwable t){}
    }

    public void saveBackup(){
        try{
            Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("application/json");
            i.putExtra(Intent.EXTRA_TITLE, Share.backupName());
            startActivityForResult(i, REQ_SAVE_BACKUP);
        } catch(Throwable t){ ui.toast("مفيش مكان نحفظ فيه على التليفون ده"); }
    }
    public void openBackup(){
        try{
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(i, REQ_OPEN_BACKUP);
        } catch(Throwable t){ ui.toast("مفيش تطبيق ملفات على التليفون ده"); }
    }
    public void saveHouse(){
        try{
            Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("application/json");
            i.putExtra(Intent.EXTRA_TITLE, "masrofy-house.json");
            startActivityForResult(i, REQ_SAVE_HOUSE);
        } catch(Throwable t){ ui.toast("مفيش مكان نحفظ فيه على التليفون ده"); }
    }
    public void openHouse(){
        try{
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(i, REQ_OPEN_HOUSE);
        } catch(Throwable t){ ui.toast("مفيش تطبيق ملفات على التليفون ده"); }
    }

    public void saveCsv(){
        try{
            Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("text/csv");
            i.putExtra(Intent.EXTRA_TITLE, Share.csvName());
            startActivityForResult(i, REQ_SAVE_CSV);
        } catch(Throwable t){ ui.toast("مفيش مكان نحفظ فيه على التليفون ده"); }
    }

    /**
     * Anything but RESULT_OK is ignored for every request.
     */
    @Override protected void onActivityResult(int req, int res, Intent data){
        super.onActivityResult(req, res, data);
        if(res != RESULT_OK) return;
        // Handled before the data null check because success is judged by the file on disk, not by
        // the returned intent.
        if(req == REQ_PHOTO){
            if(pendingPhotoFile != null && new File(pendingPhotoFile).exists()){
                pendingPhoto = pendingPhotoFile;
                refresh();
            }
            pendingPhotoFile = null;
            return;
        }
        // Every other request needs the URI chosen in the gallery or document picker.
        if(data == null || data.getData() == null) return;
        android.net.Uri uri = data.getData();
        // gallery pick returns a URI we must copy into app storage to keep
        if(req == REQ_PICK_PHOTO){
            File f = new File(PhotoProvider.dir(this), "p" + System.currentTimeMillis() + ".jpg");
            try(InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(f)){
                // Copies in 8192-byte chunks until read returns no more bytes; gallery copies are
                // prefixed "p", camera files "r".
                byte[] buf = new byte[8192]; int n;
                while((n = in.read(buf)) > 0) out.write(buf, 0, n);
            } catch(Throwable t){ f.delete(); ui.toast("مقدرتش أقرا الصورة"); return; }
            pendingPhoto = f.getAbsolutePath();
            refresh();
            return;
        }
        // Any failure in these branches, such as unreadable JSON, a rejected house file or a
        // backup without wallets, ends in the same error toast.
        try{
            if(req == REQ_SAVE_BACKUP){
                // The full data is written as JSON indented by two spaces, encoded UTF-8, into the
                // document the user created.
                try(OutputStream out = getContentResolver().openOutputStream(uri)){
                    out.write(Store.toJson(store.data).toString(2).getBytes("UTF-8"));
                }
                ui.toast("النسخة اتحفظت");
            } else if(req == REQ_SAVE_HOUSE){
                // Only the house part of the data is written, for loading on another phone through
                // REQ_OPEN_HOUSE.
                try(OutputStream out = getContentResolver().openOutputStream(uri)){
                    out.write(Store.houseToJson(store.data).toString(2).getBytes("UTF-8"));
                }
                ui.toast("ملف البيت اتحفظ - ابعته للتليفون التاني");
            } else if(req == REQ_OPEN_HOUSE){
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try(InputStream in = getContentResolver().openInputStream(uri)){
                    byte[] buf = new byte[8192]; int n;
                    while((n = in.read(buf)) > 0) bo.write(buf, 0, n);
                }
                JSONObject o = new JSONObject(new String(bo.toByteArray(), "UTF-8"));
                // houseFromJson works on the current data. Only a true result saves and
                // re-renders; false throws so the error toast shows.
                if(Store.houseFromJson(store.data, o)){
                    store.save();
                    ui.toast("بيت التليفون التاني بان هنا");
                    refresh();
                } else throw new Exception("not house");
            } else if(req == REQ_SAVE_CSV){
                try(OutputStream out = getContentResolver().openOutputStream(uri)){
                    out.write(Share.csv(store.data).getBytes("UTF-8"));
                }
                ui.toast("الملف اتصدّر");
            } else if(req == REQ_OPEN_BACKUP){
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try(InputStream in = getContentResolver().openInputStream(uri)){
                    byte[] buf = new byte[8192]; int n;
                    while((n = in.read(buf)) > 0) bo.write(buf, 0, n);
                }
                String text = new String(bo.toByteArray(), "UTF-8");
                // The backup is parsed into a fresh Data first. store.data is swapped and saved
                // only after parsing succeeds and the file holds at least one wallet of its own
                // (fromJson adds a fallback wallet, so d.wallets cannot tell), so a failed restore
                // leaves the current data in place.
                JSONObject o = new JSONObject(text);
                Data d = Store.fromJson(o);
                if(o.optJSONArray("wallets") == null || o.optJSONArray("wallets").length() == 0) throw new Exception("empty");
                store.data = d; store.save();
                ui.toast("النسخة رجعت");
                refresh();
            }
        } catch(Throwable t){
            ui.toast("الملف مش نسخة من مصروفي");
        }
    }

    public void openUrl(String url){
        // Hands the link to whatever app handles ACTION_VIEW and shows a toast when none exists.
        try{ startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))); }
        catch(Throwable t){ ui.toast("مفيش متصفح على الجهاز"); }
    }
    public void push(View v, LinearLayout card){}
}
