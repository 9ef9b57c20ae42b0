/*
 * Empty abstract type with no members, so it cannot be instantiated directly.
 */
package config;

abstract public class Defines {
}
