/*
 * Stand-in for the engine's base of service action names (the engine is not here).
 */
package cube.impl.connection;

public class Service {
}
