/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.daldenia.video;

public class TLVProtocol {
}
