package mm.purchasesdk.request;

/**
 * Stand-in for the MM billing SDK's pay request (served by no registry); the store only passes
 * it on.
 */
public class PayRequest {
}
