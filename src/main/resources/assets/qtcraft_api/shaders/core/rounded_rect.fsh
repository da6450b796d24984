#version 150

in vec2 pixelPos;

uniform vec4 ColorModulator;
// x, y, width, height in GUI pixels
uniform ivec4 RectBounds;
uniform float CornerRadius;
uniform vec4 FillColor;
// 0 fills the shape; a positive width draws only a border that wide inside the edge.
uniform float BorderWidth;

out vec4 fragColor;

void main() {
    vec2 halfSize = vec2(RectBounds.zw) * 0.5;
    vec2 center = vec2(RectBounds.xy) + halfSize;
    // Signed distance to the rounded rectangle: negative inside, positive outside.
    vec2 q = abs(pixelPos - center) - halfSize + CornerRadius;
    float dist = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - CornerRadius;

    float coverage = clamp(0.5 - dist, 0.0, 1.0);
    if (BorderWidth > 0.0) {
        coverage *= clamp(dist + BorderWidth + 0.5, 0.0, 1.0);
    }
    vec4 color = FillColor * ColorModulator;
    color.a *= coverage;
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color;
}
