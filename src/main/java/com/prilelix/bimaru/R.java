package com.prilelix.bimaru;

public final class R {
    private R() {}

    public static final class color {
        public static final int about_dialog_textcolor = 2130903040;
        public static final int about_dialog_textcolor_tv = 2130903041;
        public static final int black = 2130903044;
        public static final int black_background = 2130903045;
        public static final int empty_background = 2130903061;
        public static final int green_text_background = 2130903062;
        public static final int ic_banner_background = 2130903063;
        public static final int ic_banner_de_background = 2130903064;
        public static final int ltgrey = 2130903065;
        public static final int menuButtonTextColor = 2130903066;
        public static final int opaqueWhite = 2130903069;
        public static final int realblack = 2130903070;
        public static final int shaded_background = 2130903071;
        public static final int white = 2130903072;

        private color() {}
    }

    public static final class drawable {
        public static final int adults = 2131034114;
        public static final int background = 2131034115;
        public static final int banner = 2131034116;
        public static final int black_background = 2131034117;
        public static final int bradar = 2131034118;
        public static final int column = 2131034119;
        public static final int empty_background = 2131034139;
        public static final int fireworks2 = 2131034140;
        public static final int gradient = 2131034143;
        public static final int ic_launcher_background = 2131034144;
        public static final int kids = 2131034145;
        public static final int light_blue = 2131034146;
        public static final int menu_bar_style = 2131034147;
        public static final int row = 2131034160;
        public static final int transparent_background = 2131034161;
        public static final int transparent_background2 = 2131034162;
        public static final int transparent_background3 = 2131034163;
        public static final int undo = 2131034164;
        public static final int water = 2131034165;
        public static final int water2 = 2131034166;
        public static final int water3 = 2131034167;
        public static final int white = 2131034168;

        private drawable() {}
    }

    public static final class id {
        public static final int MENU_ABOUT = 2131099648;
        public static final int MENU_AD_CHOICES = 2131099649;
        public static final int MENU_PRILELIX = 2131099650;
        public static final int MENU_CLOCK = 2131099651;
        public static final int MENU_INFO = 2131099652;
        public static final int MENU_IN_GAME = 2131099653;
        public static final int MENU_LEVEL_FIVE = 2131099654;
        public static final int MENU_LEVEL_FOUR = 2131099655;
        public static final int MENU_LEVEL_ONE = 2131099656;
        public static final int MENU_LEVEL_THREE = 2131099657;
        public static final int MENU_LEVEL_TWO = 2131099658;
        public static final int MENU_MORE_GAMES = 2131099659;
        public static final int MENU_NEW_GAME = 2131099660;
        public static final int MENU_RESTART = 2131099661;
        public static final int MENU_RULES = 2131099662;
        public static final int MENU_SHOW_SOLUTION = 2131099663;
        public static final int MENU_TEST_FIELD = 2131099664;
        public static final int aboutDialogContent = 2131099665;
        public static final int ageVerificationTextView = 2131099706;
        public static final int button_about_ok = 2131099717;
        public static final int button_adult = 2131099718;
        public static final int button_in_game = 2131099719;
        public static final int button_info = 2131099720;
        public static final int button_kid = 2131099721;
        public static final int button_more = 2131099722;
        public static final int button_new_game = 2131099723;
        public static final int button_settings = 2131099724;
        public static final int layout_adult = 2131099744;
        public static final int layout_kid = 2131099745;
        public static final int textView2 = 2131099775;
        public static final int textView3 = 2131099776;

        private id() {}
    }

    public static final class layout {
        public static final int about_dialog = 2131230720;
        public static final int age_verification_dialog = 2131230722;
        public static final int game_menu_bar = 2131230726;
        public static final int intro_menu_bar = 2131230727;
        public static final int main = 2131230728;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_banner = 2131296256;
        public static final int ic_banner_foreground = 2131296257;
        public static final int ic_launcher = 2131296258;
        public static final int ic_launcher_foreground = 2131296259;
        public static final int ic_launcher_round = 2131296260;

        private mipmap() {}
    }

    public static final class string {
        public static final int about = 2131361792;
        public static final int aboutText = 2131361793;
        public static final int aboutTextNoBrowser = 2131361794;
        public static final int accept = 2131361795;
        public static final int achievement_easy_game_solved = 2131361796;
        public static final int achievement_expert_game_solved = 2131361797;
        public static final int achievement_simple_game_solved = 2131361798;
        public static final int achievement_solve_1000_games = 2131361799;
        public static final int achievement_solve_100_games = 2131361800;
        public static final int achievement_solve_10_games = 2131361801;
        public static final int achievement_solve_20_games = 2131361802;
        public static final int achievement_solve_500_games = 2131361803;
        public static final int achievement_solve_50_games = 2131361804;
        public static final int achievement_standard_game_solved = 2131361805;
        public static final int achievement_time_challenge_level_easy = 2131361806;
        public static final int achievement_time_challenge_level_expert = 2131361807;
        public static final int achievement_time_challenge_level_simple = 2131361808;
        public static final int achievement_time_challenge_level_standard = 2131361809;
        public static final int achievement_time_challenge_level_tricky = 2131361810;
        public static final int achievement_tricky_game_solved = 2131361811;
        public static final int activated = 2131361812;
        public static final int adContent = 2131361813;
        public static final int adult = 2131361814;
        public static final int advertisement = 2131361815;
        public static final int ageVerificationText = 2131361816;
        public static final int ageVerificationTitle = 2131361817;
        public static final int androidWeb = 2131361818;
        public static final int app_id = 2131361820;
        public static final int app_name = 2131361821;
        public static final int bannerAdID = 2131361822;
        public static final int cheatNoHighscore = 2131361823;
        public static final int classicEntry = 2131361824;
        public static final int contactSupport = 2131361843;
        public static final int dbAppName = 2131361845;
        public static final int defaultWebviewFile = 2131361846;
        public static final int enterYourName = 2131361847;
        public static final int eula = 2131361848;
        public static final int eula_text = 2131361849;
        public static final int eula_text_noBrowser = 2131361850;
        public static final int fullVersionWeb = 2131361854;
        public static final int gameMenuMeasureText = 2131361855;
        public static final int game_services_project_id = 2131361856;
        public static final int generating = 2131361857;
        public static final int getFullVersion = 2131361858;
        public static final int getIt = 2131361859;
        public static final int getItOnApptebo = 2131361860;
        public static final int getNow = 2131361861;
        public static final int greatTime = 2131361862;
        public static final int help = 2131361863;
        public static final int homeURL = 2131361864;
        public static final int homeWeb = 2131361865;
        public static final int inGame = 2131361866;
        public static final int info = 2131361867;
        public static final int interstitialAdID = 2131361868;
        public static final int introMenuMeasureText = 2131361869;
        public static final int kid = 2131361870;
        public static final int leaderboard = 2131361871;
        public static final int leaderboard_leaderboard_level_easy = 2131361872;
        public static final int leaderboard_leaderboard_level_expert = 2131361873;
        public static final int leaderboard_leaderboard_level_simple = 2131361874;
        public static final int leaderboard_leaderboard_level_standard = 2131361875;
        public static final int leaderboard_leaderboard_level_tricky = 2131361876;
        public static final int level = 2131361877;
        public static final int level1 = 2131361878;
        public static final int level2 = 2131361879;
        public static final int level3 = 2131361880;
        public static final int level4 = 2131361881;
        public static final int level5 = 2131361882;
        public static final int menuAdChoices = 2131361883;
        public static final int menuAgeVerification = 2131361884;
        public static final int moreGames = 2131361885;
        public static final int newGame = 2131361889;
        public static final int news = 2131361890;
        public static final int newsText = 2131361891;
        public static final int no = 2131361892;
        public static final int noHighscore = 2131361893;
        public static final int noMoreUndos = 2131361894;
        public static final int noRate = 2131361895;
        public static final int noThanks = 2131361896;
        public static final int noUpdate = 2131361897;
        public static final int no_accept = 2131361898;
        public static final int notAvailable = 2131361899;
        public static final int ok = 2131361910;
        public static final int packageName = 2131361911;
        public static final int packageNameFull = 2131361912;
        public static final int package_name = 2131361913;
        public static final int publisherID = 2131361915;
        public static final int quickEntry = 2131361916;
        public static final int quit = 2131361917;
        public static final int rateNow = 2131361918;
        public static final int rateTheGame = 2131361919;
        public static final int reallyQuitGame = 2131361920;
        public static final int reallyResetHighscores = 2131361921;
        public static final int relax = 2131361922;
        public static final int resetHighscore = 2131361923;
        public static final int restart = 2131361924;
        public static final int rules = 2131361925;
        public static final int rulesText = 2131361926;
        public static final int settings = 2131361934;
        public static final int showAchievements = 2131361935;
        public static final int showLeaderboards = 2131361936;
        public static final int showSolution = 2131361937;
        public static final int stayWithAds = 2131361939;
        public static final int testField = 2131361940;
        public static final int toggleClock = 2131361941;
        public static final int topTimes = 2131361942;
        public static final int tryAgain = 2131361943;
        public static final int tutorial = 2131361944;
        public static final int tutorialWeb = 2131361945;
        public static final int update = 2131361946;
        public static final int updateNow = 2131361947;
        public static final int updateText = 2131361948;
        public static final int updateURL = 2131361949;
        public static final int welcome = 2131361951;
        public static final int whyGet = 2131361952;
        public static final int whyGetMandatory = 2131361953;
        public static final int whyRate = 2131361954;
        public static final int yes = 2131361955;

        private string() {}
    }

    public static final class style {
        public static final int ActionBar = 2131427328;
        public static final int Theme_NoBackground = 2131427336;
        public static final int Theme_Transparent = 2131427338;
        public static final int TitleDialog = 2131427339;

        private style() {}
    }
}
