/*
 * Plain user record whose only field is the cube id string.
 */
package cube.service.sharedesktop.model;

/**
 * 用户：共享桌面的拥有者、邀请者和被邀请者，也是引擎会话里的登录用户。
 */
public class User {

    public String cubeId;
}
