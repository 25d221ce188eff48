// Stand-in for Qiyu customer service (not served): a product to consult about. The app only passes
// it through (always null today).
package com.qiyukf.unicorn.api;

public class ProductDetail {
}
