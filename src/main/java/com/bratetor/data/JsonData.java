package com.bratetor.data;

/**
 * Type of DataControl's mJsonData field and getJsonData(); nothing reads or writes a member of it.
 */
public class JsonData {
}
