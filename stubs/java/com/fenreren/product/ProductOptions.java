// Stand-in for the maker's outside library (product framework); see README.md, "Stand-ins".
package com.fenreren.product;

public class ProductOptions extends ToolOptions {
}
