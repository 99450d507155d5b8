package Rass.Book054;

public final class R {

    public static final class attr {
    }

    public static final class drawable {

        public static final int about = 0x7f020000;

        public static final int addresses = 0x7f020001;

        public static final int background001 = 0x7f020002;

        public static final int background002 = 0x7f020003;

        public static final int background003 = 0x7f020004;

        public static final int background004 = 0x7f020005;

        public static final int contact = 0x7f020006;

        public static final int delete = 0x7f020007;

        public static final int down = 0x7f020008;

        public static final int ic_launcher = 0x7f020009;

        public static final int icon = 0x7f02000a;

        public static final int links = 0x7f02000b;

        public static final int loading = 0x7f02000c;

        public static final int main_menu_bar_bg = 0x7f02000d;

        public static final int main_menu_bg = 0x7f02000e;

        public static final int main_menu_button_normal = 0x7f02000f;

        public static final int map_pin = 0x7f020010;

        public static final int mappin = 0x7f020011;

        public static final int save = 0x7f020012;

        public static final int tell = 0x7f020013;

        public static final int text = 0x7f020014;

        public static final int up = 0x7f020015;
    }

    public static final class id {

        public static final int IS_LOADING_RES = 0x7f050001;

        public static final int PHOTO_NAME = 0x7f050000;

        public static final int about = 0x7f05000b;

        public static final int aboutImage = 0x7f05000d;

        public static final int adwhirl_layout = 0x7f05002b;

        public static final int btnAbout = 0x7f05001d;

        public static final int btnAddresses = 0x7f05001e;

        public static final int btnBackLinks = 0x7f050010;

        public static final int btnBackText = 0x7f050015;

        public static final int btnEmail = 0x7f05001f;

        public static final int btnMyPhotos = 0x7f050021;

        public static final int btnSMS = 0x7f050020;

        public static final int btnStories = 0x7f05001c;

        public static final int downImage = 0x7f050025;

        public static final int imageFrame = 0x7f05000c;

        public static final int imageView1 = 0x7f050023;

        public static final int imgMainMenu = 0x7f050005;

        public static final int imgSplashScreen = 0x7f050026;

        public static final int lblLinks = 0x7f05000f;

        public static final int linksFrame = 0x7f05000e;

        public static final int lstAddresses = 0x7f050016;

        public static final int lstLinks = 0x7f050011;

        public static final int lstSavedPhotos = 0x7f050018;

        public static final int lstStories = 0x7f050007;

        public static final int lstStories2 = 0x7f05000a;

        public static final int lstStoriesCon = 0x7f050009;

        public static final int mainLayout = 0x7f050002;

        public static final int mainMenuBar = 0x7f050004;

        public static final int mainMenuBarCon = 0x7f050003;

        public static final int mapview = 0x7f050022;

        public static final int menuOverlay = 0x7f05001a;

        public static final int menuPopup = 0x7f05001b;

        public static final int myPhotos = 0x7f050017;

        public static final int progressBar1 = 0x7f050027;

        public static final int root = 0x7f050029;

        public static final int storiesCon = 0x7f050006;

        public static final int swipe_view = 0x7f05002a;

        public static final int textContent = 0x7f050014;

        public static final int textFrame = 0x7f050012;

        public static final int textImage = 0x7f050013;

        public static final int textView1 = 0x7f050028;

        public static final int txtCategoryTitle = 0x7f050008;

        public static final int txtNoPhotos = 0x7f050019;

        public static final int upImage = 0x7f050024;
    }

    public static final class layout {

        public static final int main = 0x7f030000;

        public static final int mapview = 0x7f030001;

        public static final int photoframe = 0x7f030002;

        public static final int splashscreen = 0x7f030003;

        public static final int storyboard = 0x7f030004;
    }

    public static final class string {

        public static final int ADFALCON_KEY = 0x7f040001;

        public static final int ADWHIRL_KEY = 0x7f040000;

        public static final int MAPS_KEY = 0x7f040002;

        public static final int aboutLinks = 0x7f04000a;

        public static final int app_name = 0x7f040003;

        public static final int mnuAbout = 0x7f040005;

        public static final int mnuAddresses = 0x7f040006;

        public static final int mnuEmail = 0x7f040007;

        public static final int mnuMyPhotos = 0x7f040009;

        public static final int mnuSMS = 0x7f040008;

        public static final int mnuStories = 0x7f040004;

        public static final int no_photos_found = 0x7f04000b;
    }
}
