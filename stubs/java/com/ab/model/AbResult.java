// Stand-in for the AndBase library's AbResult: the base class the app's *Data beans extend.
// The app reads none of its members, so it carries none.
package com.ab.model;

public class AbResult {
}
