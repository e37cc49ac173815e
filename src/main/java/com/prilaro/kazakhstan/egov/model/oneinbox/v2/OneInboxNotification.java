/*
 * Empty abstract base that both PaymentHistory and Record extend, so either can be held under one
 * type.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import java.io.Serializable;

public abstract class OneInboxNotification implements Serializable {
}
