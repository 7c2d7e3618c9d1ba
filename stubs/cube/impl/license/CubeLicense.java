/*
 * Stand-in for the engine's licence type (the engine is not here). Only a type: nothing here
 * checks a licence.
 */
package cube.impl.license;

public class CubeLicense {
}
