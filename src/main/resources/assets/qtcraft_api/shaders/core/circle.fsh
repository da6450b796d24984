#version 150

in vec2 pixelPos;

uniform vec4 ColorModulator;
uniform ivec2 CircleCenter;
uniform int Radius;
// Width of the ring, drawn inside the radius.
uniform float LineWidth;
uniform vec4 FillColor;

out vec4 fragColor;

void main() {
    float dist = length(pixelPos - vec2(CircleCenter));
    float outer = float(Radius);
    float coverage = clamp(outer - dist + 0.5, 0.0, 1.0)
            * clamp(dist - (outer - LineWidth) + 0.5, 0.0, 1.0);
    vec4 color = FillColor * ColorModulator;
    color.a *= coverage;
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color;
}
