/*
 * Stand-in for the network library's connector callbacks (the library is not here).
 */
package genie.core.net;

public interface MessageHandler {

    public void sessionCreated(Session session);

    public void sessionDestroyed(Session session);

    public void sessionOpened(Session session);

    public void sessionClosed(Session session);

    public void messageReceived(Session session, Message message);

    public void messageSent(Session session, Message message);

    public void messageFailed(int id, Session session, Message message);

    public void errorOccurred(int error, Session session);
}
