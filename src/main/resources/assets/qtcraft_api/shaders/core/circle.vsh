#version 150

in vec3 Position;
in vec2 UV0;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

// UV0 carries the untransformed GUI pixel position of the vertex.
out vec2 pixelPos;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    pixelPos = UV0;
}
