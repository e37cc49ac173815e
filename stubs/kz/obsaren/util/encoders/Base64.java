// Stand-in for the provider's renamed Bouncy Castle util.encoders.Base64: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.util.encoders;

public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
