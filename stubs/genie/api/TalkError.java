/*
 * Stand-in for the network library's error type (the library is not here). Only a type.
 */
package genie.api;

public class TalkError {
}
