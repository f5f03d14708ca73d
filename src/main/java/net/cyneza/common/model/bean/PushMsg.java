package net.cyneza.common.model.bean;

/**
 * A push payload; the field names are the JSON keys msg_title, msg_content, msg_id and url (the
 * page a tap opens).
 */
public class PushMsg {
    private String msg_title;
    private String msg_content;
    private int msg_id;
    private String url;

    public String getMsg_title() {
        return msg_title;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getUrl() {
        return url;
    }
}
