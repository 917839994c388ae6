package com.jalbemex.alive.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.List;

/**
 * Database model of a program. The no-argument constructor and the getter and setter pairs are
 * what the Firebase mapper uses to read and write it.
 */
public class Program {

    /**
     * Название программы
     */
    private String name;
    /**
     * Описание программы
     */
    private String desc;
    /**
     * Ключи поиска
     */
    private String keys;
    private int value;
    /**
     * Имя автора
     */
    private String userName;
    /**
     * Id автора
     */
    private String userId;
    /**
     * Ключ программы
     */
    private String key;
    private String img;
    /**
     * Время создания
     */
    private HashMap<String, Object> timestampCreated;
    /**
     * Время последнего изменения на сервере
     */
    private HashMap<String, Object> timestampLastChanged;
    /**
     * Количество подписчиков
     */
    private int backers;
    /**
     * Текущая версия
     */
    private int version;
    /**
     * Количество прохождений
     */
    private int played;
    /**
     * Признак публичности
     */
    private boolean isPublic;
    /**
     * Стартовый опыт
     */
    private int startExp;
    /**
     * Сколько опыта дается после финиша программы
     */
    private int finishExp;
    private String flager;
    private int flags;
    /**
     * Элементы программы
     */
    private List<ProgItem> items;

    /**
     * Needed by the database mapper to build instances when reading. Every field starts as null,
     * zero or false, including both timestamp maps.
     */
    public Program() {
    }

    /**
     * Полный конструктор
     *
     * @param name      Название программы
     * @param desc      Описание программы
     * @param keys      Ключи поиска
     * @param userName  Имя автора
     * @param userId    Id автора
     * @param items     Элементы программы
     * @param isPublic  Признак публичности
     * @param startExp  Стартовый опыт
     * @param finishExp Сколько опыта дается после финиша программы
     */
    public Program(String name, String desc, String keys, String userName,
                   String userId, HashMap<String, Object> timestampCreated,
                   List<ProgItem> items, boolean isPublic, int startExp, int finishExp) {
        // key, img, value, backers, version, played, flags and flager are not set here and keep
        // their defaults. items is stored as given, not copied.
        this.name = name;
        this.desc = desc;
        this.keys = keys;
        this.userName = userName;
        this.userId = userId;
        this.isPublic = isPublic;
        this.items = items;
        this.timestampCreated = timestampCreated;
        // The last-change time is always the ServerValue.TIMESTAMP placeholder here, so the server
        // writes its own clock value. timestampCreated is whatever the caller passes.
        HashMap<String, Object> timestampLastChanged = new HashMap<>();
        timestampLastChanged.put("timestamp", ServerValue.TIMESTAMP);
        this.timestampLastChanged = timestampLastChanged;
        this.startExp = startExp;
        this.finishExp = finishExp;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public HashMap<String, Object> getTimestampLastChanged() {
        return timestampLastChanged;
    }

    public void setTimestampLastChanged(HashMap<String, Object> timestampLastChanged) {
        this.timestampLastChanged = timestampLastChanged;
    }

    public HashMap<String, Object> getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(HashMap<String, Object> timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    @Exclude
    public void setTimestampLastChangedToNow() {
        HashMap<String, Object> timestampLastChanged = new HashMap<>();
        timestampLastChanged.put("timestamp", ServerValue.TIMESTAMP);
        this.timestampLastChanged = timestampLastChanged;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<ProgItem> getItems() {
        return items;
    }

    public void setItems(List<ProgItem> items) {
        this.items = items;
    }

    public int getBackers() {
        return backers;
    }

    public void setBackers(int backers) {
        this.backers = backers;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getStartExp() {
        return startExp;
    }

    public void setStartExp(int startExp) {
        this.startExp = startExp;
    }

    public int getFinishExp() {
        return finishExp;
    }

    public void setFinishExp(int finishExp) {
        this.finishExp = finishExp;
    }

    /**
     * Ключ на сервере
     *
     * @return ключ
     */
    public String getKey() {
        return key;
    }

    /**
     * Изменить ключ сервера, или занести с сервера
     *
     * @param key новый ключ
     */
    public void setKey(String key) {
        this.key = key;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getFlager() {
        return flager;
    }

    public void setFlager(String flager) {
        this.flager = flager;
    }

    /**
     * Время последней модификации в виде long
     *
     * @return Время последней модификации как long
     */
    @Exclude
    public long getTimestampLastChangedLong() {
        // Valid only on an object read back from the database, where "timestamp" holds a number.
        // On a locally built object the value is still the placeholder map, and the cast throws. A
        // null map or a missing key gives a NullPointerException.
        return (long) timestampLastChanged.get("timestamp");
    }

    /**
     * Время создания в виде long
     *
     * @return Время создания как long
     */
    @Exclude
    public long getTimestampCreatedLong() {
        // Same rule as above. The default constructor leaves timestampCreated null, and the full
        // constructor stores whatever map it is given.
        return (long) timestampCreated.get("timestamp");
    }
}
