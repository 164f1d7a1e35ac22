package com.dalsaria.abaker.service;

import java.io.IOException;

/**
 * A connection failure, caught apart from other I/O errors around API calls.
 */
public class ConnectionException extends IOException {
}
