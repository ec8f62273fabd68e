/*
 * Declares an empty class in this package, with no state or behavior.
 */
package psdi.plusa.orapiranha;

public class LFOffset
  {
  }
