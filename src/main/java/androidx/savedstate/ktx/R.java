package androidx.savedstate.ktx;

/**
 * Центральное хранилище всех идентификаторов ресурсов, объявленных в ресурсах вашего приложения.
 * Вспомогательный класс R, генерируемый вашей системой сборки при сборке вашего приложения
 */
public final class R {

    /**
     * Конструктор, который приватный
     */
    private R() {}

    /**
     * Хранит идентификаторы ресурсов id, на которые ссылается ваш код
     */
    public static final class id {

        public static final int view_tree_saved_state_registry_owner = 2131296839;

        private id() {}
    }

}
