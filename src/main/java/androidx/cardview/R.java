package androidx.cardview;

/**
 * Центральное хранилище всех идентификаторов ресурсов, объявленных в ресурсах вашего приложения.
 * R - вспомогательный класс, генерируемый вашей системой сборки при сборке вашего приложения
 */
public final class R {

    /**
     * Конструктор, который приватный
     */
    private R() {}

    /**
     * Хранит идентификаторы ресурсов атрибутов, на которые ссылается ваш код
     */
    public static final class attr {

        public static final int cardViewStyle = 2130968733;

        public static final int cardBackgroundColor = 2130968726;
        public static final int cardCornerRadius = 2130968727;
        public static final int cardElevation = 2130968728;
        public static final int cardMaxElevation = 2130968730;
        public static final int cardPreventCornerOverlap = 2130968731;
        public static final int cardUseCompatPadding = 2130968732;
        public static final int contentPadding = 2130968872;
        public static final int contentPaddingBottom = 2130968873;
        public static final int contentPaddingLeft = 2130968875;
        public static final int contentPaddingRight = 2130968876;
        public static final int contentPaddingTop = 2130968878;

        /**
         * Конструктор, который приватный
         */
        private attr() {}

    }

    /**
     * Хранит идентификаторы ресурсов цветов, на которые ссылается ваш код
     */
    public static final class color {

        public static final int cardview_dark_background = 2131099697;
        public static final int cardview_light_background = 2131099698;
        public static final int cardview_shadow_end_color = 2131099699;
        public static final int cardview_shadow_start_color = 2131099700;

        private color() {}
    }

    /**
     * Хранит идентификаторы ресурсов размеров, на которые ссылается ваш код
     */
    public static final class dimen {

        public static final int cardview_compat_inset_shadow = 2131165269;
        public static final int cardview_default_elevation = 2131165270;
        public static final int cardview_default_radius = 2131165271;

        private dimen() {}
    }

    /**
     * Хранит идентификаторы ресурсов стилей, на которые ссылается ваш код
     */
    public static final class style {
        public static final int Base_CardView = 2131820564;
        public static final int CardView = 2131820821;
        public static final int CardView_Dark = 2131820822;
        public static final int CardView_Light = 2131820823;

        private style() {}
    }

    /**
     * Хранит индексы и наборы атрибутов стилизуемых элементов
     */
    public static final class styleable {


        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        /**
         * Идентификаторы ресурсов атрибутов элемента CardView
         */
        public static final int[] CardView = {
                16843071, 16843072, 2130968726, 2130968727, 2130968728, 2130968730,
                2130968731, 2130968732, 2130968872, 2130968873, 2130968875, 2130968876,
                2130968878
        };

        /**
         * Конструктор, который приватный
         */
        private styleable() {}
    }

}
