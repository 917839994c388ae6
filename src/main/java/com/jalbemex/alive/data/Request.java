/*
 * Request is a plain data holder for an invitation between two users about a program. The public
 * no-arg constructor and getter/setter pairs match the bean shape that Firebase's object mapping
 * reads and writes. The full constructor stamps the last-change map with the server timestamp
 * placeholder. Callers fill status with one of the STATE_ constants.
 */
package com.jalbemex.alive.data;

import com.google.firebase.database.ServerValue;

import java.util.HashMap;

public class Request {

    /**
     * Отправлен запрос
     */
    public static final int STATE_REQ=0;
    /**
     * Приглашение принято
     */
    public static final int STATE_AGREE=1;
    /**
     * Приглашение отклонено
     */
    public static final int STATE_REFUSE=2;
    /**
     * Название программы
     */
    private String progName;
    /**
     * Которой приглашается
     */
    private String progId;
    /**
     * Статус отношения с запросившим
     */
    private int status;
    /**
     * Имя друга
     */
    private String peerName;
    /**
     * Аватарка друга
     */
    private String peerImg;
    /**
     * Id друга
     */
    private String peerId;
    /**
     * Сообщение запрашивающего
     */
    private String reqNote;
    /**
     * Ответ прошенному
     */
    private String answNote;
    /**
     * Идентификатор запроса
     */
    private String reqId;
    /**
     * Время последнего изменения на сервере
     */
    private HashMap<String, Object> timestampLastChanged;
    /**
     * true - я приглашаю, false - приглашают меня
     */
    private boolean imRequester;

    /**
     * The no-arg constructor leaves every field at its default. So status is 0, which equals
     * STATE_REQ; imRequester is false; and timestampLastChanged is null until a setter or the
     * mapper fills it.
     */
    public Request() {
    }

    /**
     * Полный конструктор
     *
     * @param peerId    Id друга
     * @param peerName  Имя друга
     * @param progId    Которой приглашается
     * @param progName  Название программы
     * @param status    Статус отношения с приглашающим
     */
    public Request(String reqId, String peerId, String peerName, String peerImg, String reqNote,
                   String answNote, String progId, String progName, int status, boolean imRequester) {
        // The constructor accepts reqId like the other fields, and every argument is copied
        // straight into the field of the same name.
        this.peerId = peerId;
        this.peerName = peerName;
        this.peerImg = peerImg;
        this.reqNote = reqNote;
        this.answNote = answNote;
        this.progId = progId;
        this.progName = progName;
        this.status = status;
        // ServerValue.TIMESTAMP is a placeholder, not a number. The server replaces it with its
        // own time in milliseconds when the map is written, so locally this map holds the
        // placeholder until the record is read back.
        HashMap<String, Object> timestampLastChanged = new HashMap<>();
        timestampLastChanged.put("timestamp", ServerValue.TIMESTAMP);
        this.timestampLastChanged = timestampLastChanged;
        this.imRequester=imRequester;
        this.reqId=reqId;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public String getPeerImg() {
        return peerImg;
    }

    public void setPeerImg(String peerImg) {
        this.peerImg = peerImg;
    }

    /**
     * The stored map itself is returned, not a copy, so a caller that edits it changes this
     * Request.
     */
    public HashMap<String, Object> getTimestampLastChanged() {
        return timestampLastChanged;
    }

    public void setTimestampLastChanged(HashMap<String, Object> timestampLastChanged) {
        this.timestampLastChanged = timestampLastChanged;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No check is made here. Any int is stored, though the meaningful values are STATE_REQ (0),
     * STATE_AGREE (1) and STATE_REFUSE (2).
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getProgName() {
        return progName;
    }

    public void setProgName(String progName) {
        this.progName = progName;
    }

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }

    public String getAnswNote() {
        return answNote;
    }

    public void setAnswNote(String answNote) {
        this.answNote = answNote;
    }

    public String getReqNote() {
        return reqNote;
    }

    public void setReqNote(String reqNote) {
        this.reqNote = reqNote;
    }

    public boolean isImRequester() {
        return imRequester;
    }

    public void setImRequester(boolean imRequester) {
        this.imRequester = imRequester;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

}
