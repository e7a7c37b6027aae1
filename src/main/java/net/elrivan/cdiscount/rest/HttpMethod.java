/*
 * Four plain constants with no fields or behavior.
 */
package net.elrivan.cdiscount.rest;

/**
 * HTTP verbs a request Bundle can carry under ARG_HTTP_METHOD.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
