package androidx.lifecycle.viewmodel.ktx;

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
     * Хранит идентификаторы ресурсов id, на которые ссылается ваш код
     */
    public static final class id {

        public static final int view_tree_view_model_store_owner = 2131296840;

        private id() {}
    }

}
